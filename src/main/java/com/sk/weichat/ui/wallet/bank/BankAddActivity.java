/*
 * Bank card form. Tapping the bind button sends the trimmed bank name and card number, with the
 * session token and userId, to the bind endpoint. resultCode 1 closes the screen. Any other code
 * only shows the server's message, so the user can correct the fields and retry.
 */
package com.sk.weichat.ui.wallet.bank;

import android.os.Bundle;
import android.widget.EditText;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Binds a bank card (bank name and card number) to the logged-in user on the server.
 */
public class BankAddActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_add);
        EditText bankNameInput = findViewById(R.id.et_bank_name);
        EditText cardNoInput = findViewById(R.id.et_card_no);
        findViewById(R.id.btn_bind).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", coreManager.getSelfStatus().accessToken);
            params.put("userId", coreManager.getSelf().getUserId());
            // Trimming keeps surrounding spaces out of the request; empty fields are still sent,
            // as empty strings.
            params.put("bankName", bankNameInput.getText().toString().trim());
            params.put("cardNo", cardNoInput.getText().toString().trim());
            HttpRequestBuilder.get()
                    .url(coreManager.getConfig().bindBankCardUrl)
                    .params(params)
                    .build()
                    .execute(new HttpCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            // The server's message is shown for every outcome, success included.
                            ToastUtil.showToast(BankAddActivity.this, result.getResultMsg());
                            if (result.getResultCode() == 1) {
                                // No UpdateBankSuccess event is posted here; closing the screen is
                                // the only sign of success.
                                finish();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtil.showNetError(BankAddActivity.this);
                        }
                    });
        });
    }
}
