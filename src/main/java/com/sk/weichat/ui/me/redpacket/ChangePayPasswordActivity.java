/*
 * Pay password screen. A GridPasswordView fills the window, and once input is complete the
 * password hash is sent with the session token to the update endpoint. On resultCode 1 a per-user
 * preference flag is set and the screen closes. Any other code only shows the server's message and
 * leaves the view open for another try. FindPaymentPwdActivity reuses this flow unchanged.
 */
package com.sk.weichat.ui.me.redpacket;

import android.os.Bundle;

import com.jungly.gridpasswordview.GridPasswordView;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sets a 6-digit pay password on the server (its md5 only), then remembers that this user has one.
 */
public class ChangePayPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridPasswordView passwordView = new GridPasswordView(this, null);
        setContentView(passwordView);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // The userId is read once, so the flag below is keyed to the user who made the
                // request even though the callback runs later.
                String userId = coreManager.getSelf().getUserId();
                Map<String, String> params = new HashMap<>();
                params.put("access_token", coreManager.getSelfStatus().accessToken);
                params.put("userId", userId);
                params.put("payPassword", HttpRequestBuilder.md5(psw));
                HttpRequestBuilder.get()
                        .url(coreManager.getConfig().updatePayPasswordUrl)
                        .params(params)
                        .build()
                        .execute(new HttpCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                // The server's message is shown for both success and failure.
                                ToastUtil.showToast(ChangePayPasswordActivity.this, result.getResultMsg());
                                if (result.getResultCode() == 1) {
                                    // The key joins a fixed prefix and the userId, so user 42 gets
                                    // isPayPasswordSet42, and each account on the device has its
                                    // own flag.
                                    PreferenceUtil.putBoolean(ChangePayPasswordActivity.this, "isPayPasswordSet" + userId, true);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                ToastUtil.showNetError(ChangePayPasswordActivity.this);
                            }
                        });
            }
        });
    }
}
