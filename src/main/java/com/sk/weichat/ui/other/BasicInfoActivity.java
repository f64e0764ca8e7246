/*
 * Profile view for any user. It makes one request to the user endpoint with the caller's token and
 * the intent's userId. On success it shows three lines of text: nickname, sex and area. Until the
 * reply arrives the TextView is empty, and on failure it stays empty while a toast shows why.
 */
package com.sk.weichat.ui.other;

import android.os.Bundle;
import android.widget.TextView;

import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Shows the user of the given "userId" as the server has it.
 */
public class BasicInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The token is the caller's own, but the userId comes from the intent, so the profile
        // fetched is the one requested rather than the logged-in user's.
        params.put("userId", getIntent().getStringExtra("userId"));
        HttpRequestBuilder.get()
                .url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new HttpCallback<User>(User.class) {
                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(BasicInfoActivity.this, result.getResultMsg());
                            return;
                        }
                        User user = result.getData();
                        // Sex 0 prints "女" and any other value prints "男"; a null area prints as
                        // the text null.
                        text.setText(user.getNickName() + "\n" + (user.getSex() == 0 ? "女" : "男") + "\n" + user.getAllArea());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(BasicInfoActivity.this);
                    }
                });
    }
}
