/*
 * Home screen that wires the filter buttons to the nearby grid fragment and the wallet buttons to
 * the wallet screens. It keeps a balance label in step with the server. The label first shows the
 * cached self user's balance. UpdateBalance and UpdateBankSuccess events trigger loadBalance,
 * which writes the fresh value into that cached user and redraws. Buying 金柚 first fetches the
 * wallet info and opens BuyJinyouActivity only when the server answers with resultCode 1.
 */
package com.sk.weichat.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Event;
import com.sk.weichat.bean.JinYouBean;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.nearby.NearbyGridFragment;
import com.sk.weichat.ui.wallet.pay.BuyJinyouActivity;
import com.sk.weichat.ui.wallet.pay.WithdrawActivity;
import com.sk.weichat.util.EventBusHelper;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.AgreementDialog;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The start: the nearby grid with its filters, and the wallet (balance, buy 金柚, withdraw). The
 * user agreement is shown until it is confirmed once.
 */
public class MainActivity extends BaseActivity {
    private NearbyGridFragment nearbyGrid;
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // EventBusHelper undoes this registration on destroy, so the two @Subscribe methods below
        // receive events only while this activity exists.
        EventBusHelper.register(this);
        balanceText = findViewById(R.id.tv_balance);
        // This shows the cached balance immediately; the server's value replaces it only after an
        // update event.
        showBalance();
        nearbyGrid = new NearbyGridFragment();
        // commit runs asynchronously, so the fragment's view appears later; the button lambdas
        // below keep hold of this same nearbyGrid instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_nearby, nearbyGrid).commit();
        findViewById(R.id.btn_all).setOnClickListener(v -> nearbyGrid.showAll());
        findViewById(R.id.btn_male).setOnClickListener(v -> nearbyGrid.filterMale());
        findViewById(R.id.btn_female).setOnClickListener(v -> nearbyGrid.filterFemale());
        findViewById(R.id.btn_map).setOnClickListener(v -> nearbyGrid.openMap());
        findViewById(R.id.btn_buy).setOnClickListener(v -> openBuyJinyou());
        findViewById(R.id.btn_withdraw).setOnClickListener(v -> WithdrawActivity.start(this));
        // The flag is written only when the dialog is confirmed. Cancelling finishes the activity,
        // so the agreement appears again on the next launch.
        if (!PreferenceUtil.getBoolean(this, "agreementConfirmed", false)) {
            showAgreement();
        }
    }

    private void showAgreement() {
        AgreementDialog dialog = new AgreementDialog(this);
        dialog.setListener(new AgreementDialog.AgreementDialogListener() {
            @Override
            public void onConfirm() {
                PreferenceUtil.putBoolean(MainActivity.this, "agreementConfirmed", true);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
    }

    private void showBalance() {
        // The double is concatenated as Java prints it: a balance of 12.5 shows as 余额：12.5元, and
        // 10 shows as 余额：10.0元.
        balanceText.setText("余额：" + coreManager.getSelf().getBalance() + "元");
    }

    /**
     * Shared auth parameters for the wallet requests: the stored access token plus the logged-in
     * user's id.
     */
    private Map<String, String> selfParams() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        return params;
    }

    private void openBuyJinyou() {
        HttpRequestBuilder.get()
                .url(coreManager.getConfig().jinYouInfoUrl)
                .params(selfParams())
                .build()
                .execute(new HttpCallback<JinYouBean>(JinYouBean.class) {
                    @Override
                    public void onResponse(ObjectResult<JinYouBean> result) {
                        // Only resultCode 1 counts as success; otherwise the server's message is
                        // shown and no screen opens.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(MainActivity.this, result.getResultMsg());
                            return;
                        }
                        BuyJinyouActivity.start(MainActivity.this, result.getData());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(MainActivity.this);
                    }
                });
    }

    private void loadBalance() {
        HttpRequestBuilder.get()
                .url(coreManager.getConfig().USER_GET_URL)
                .params(selfParams())
                .build()
                .execute(new HttpCallback<User>(User.class) {
                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        if (result.getResultCode() == 1) {
                            // This updates the shared cached User, so other screens calling
                            // getSelf see the new balance too. Any code other than 1 leaves the
                            // old balance shown.
                            coreManager.getSelf().setBalance(result.getData().getBalance());
                            showBalance();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(MainActivity.this);
                    }
                });
    }

    /**
     * Both events are handled the same way, by refetching the user from the server rather than
     * adjusting any local amount.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateBalance(Event.UpdateBalance event) {
        loadBalance();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateBankSuccess(Event.UpdateBankSuccess event) {
        loadBalance();
    }
}
