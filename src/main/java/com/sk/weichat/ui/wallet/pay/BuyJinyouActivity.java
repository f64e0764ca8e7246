/*
 * Runs a screen for buying 金柚 with CNY, where the user picks a pay type, enters an amount and
 * pays. The 金柚 data arrives in the launching Intent and fixes the rate and the most the balance
 * can buy. The server's pay-type list fills `bankList`, and its first entry becomes
 * `selectedPayType`, which drives both the header views and which buy path runs. Balance and
 * bank-card buys go through a pay-password dialog and then a request. Alipay hands off to
 * `AlipayHelper`, whose completion is expected back as an `Event.PaySuccess` on the event bus.
 */
package com.sk.weichat.ui.wallet.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.bean.Event;
import com.sk.weichat.bean.JinYouBean;
import com.sk.weichat.bean.wallet.BankBean;
import com.sk.weichat.bean.wallet.PayTypeData;
import com.sk.weichat.bean.wallet.RechargeData;
import com.sk.weichat.ui.account.FindPaymentPwdActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.redpacket.alipay.AlipayHelper;
import com.sk.weichat.util.EventBusHelper;
import com.sk.weichat.util.KeyboardUtil;
import com.sk.weichat.util.NumberUtil;
import com.sk.weichat.util.PasswordInputUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.picker.OptionsPickerDialog;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Keeps the typed amount, the loaded pay types and the current choice in fields that the
 * listeners, dialog and request callbacks all read, so everything runs on the main thread.
 */
public class BuyJinyouActivity extends BaseActivity {
    /**
     * Key under which `start` stores the bean and `loadBundleData` reads it back.
     */
    private static final String EXTRA_DATA = "data";

    private RoundedImageView icon;
    private TextView balanceText;
    private TextView cutoverText;
    private EditText buyNumInput;
    private TextView buyButton;
    private TextView convertRateText;
    private TextView allButton;
    private TextView titleText;

    /**
     * Trimmed text of the amount box, set only by the text watcher; it is "" once the box is
     * emptied and null before any typing.
     */
    private String buyAmount;
    private JinYouBean jinYouBean;
    /**
     * Whole-balance purchase size in 金柚, that is, CNY balance ÷ rate, set once from the Intent.
     */
    private double maxBuyable;
    /**
     * Pay types from the server; null until `loadPayTypes` succeeds.
     */
    private ArrayList<BankBean> bankList;
    /**
     * Current pay type; null until the list loads, and the buy button ignores taps while it is
     * null.
     */
    private BankBean selectedPayType;

    /**
     * Passes the bean as a Serializable extra, so `JinYouBean` must stay Serializable for this
     * screen to receive it.
     */
    public static void start(Context context, JinYouBean bean) {
        Intent intent = new Intent(context, BuyJinyouActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DATA, bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The order matters: views must be bound before `loadBundleData` writes the rate text, and
     * `loadPayTypes` comes last because its callback shows the balance view from `maxBuyable` and
     * `jinYouBean`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_jinyou);
        EventBusHelper.register(this);

        initTitleBar();
        initViews();
        loadBundleData();
        setListeners();
        loadPayTypes();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("购买金柚");
    }

    private void initViews() {
        icon = findViewById(R.id.iv_icon);
        balanceText = findViewById(R.id.tv_balance);
        cutoverText = findViewById(R.id.tv_cutover_payment);
        buyNumInput = findViewById(R.id.et_buy_num);
        buyButton = findViewById(R.id.tv_buy);
        convertRateText = findViewById(R.id.tv_convert_rate);
        allButton = findViewById(R.id.tv_all);
        titleText = findViewById(R.id.tv_title);
    }

    /**
     * Without extras, `jinYouBean` stays null and the rate text keeps its layout default.
     */
    private void loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jinYouBean = (JinYouBean) bundle.getSerializable(EXTRA_DATA);
            // Balance and rate arrive as strings and are parsed here, so a non-numeric value
            // throws during `onCreate`.
            double balanceInCny = Double.valueOf(jinYouBean.getCnyBalance());
            double rate = Double.valueOf(jinYouBean.getCnyBuyJinYouRate());
            // For example, a balance of 50 at a rate of 0.1 CNY per 金柚 gives 500 金柚.
            maxBuyable = NumberUtil.divide(balanceInCny, rate);
            // Inverts the rate for display: at 0.1 the label reads "1CNY=10金柚".
            double convertedRate = NumberUtil.divide(1.0, rate);
            convertRateText.setText("1CNY=" + NumberUtil.format(convertedRate, 0) + "金柚");
        }
    }

    private void setListeners() {
        allButton.setOnClickListener(v -> {
            // Fills in the whole-balance amount, which fires the text watcher and so updates
            // `buyAmount` and the button state, then puts the cursor at the end.
            buyNumInput.setText(NumberUtil.format(maxBuyable, 0));
            buyNumInput.setSelection(buyNumInput.getText().toString().trim().length());
        });
        cutoverText.setOnClickListener(v -> {
            KeyboardUtil.hideSoftInput(this);
            // Nothing opens until pay types have loaded with at least one entry.
            if (bankList == null || bankList.isEmpty()) {
                return;
            }
            // The picker opens on the current choice's index, and a pick writes the new type back
            // to `selectedPayType` before the views are redrawn.
            new OptionsPickerDialog(BuyJinyouActivity.this, (options1, options2, options3, v1) -> {
                selectedPayType = bankList.get(options1);
                updatePayTypeView(selectedPayType);
            }).setItems(bankList).setSelection(bankList.indexOf(selectedPayType)).show();
        });

        // The same minimum of 100 金柚 applies to every pay type. Balance and bank card go through
        // the pay password first. Alipay is handed off without one. A pay type not listed here
        // does nothing, and so does a tap before the pay types have loaded.
        buyButton.setOnClickListener(v -> {
            if (selectedPayType == null) {
                return;
            }
            switch (selectedPayType.getPayType()) {
                case "余额":
                case "银联":
                    if (Double.parseDouble(buyAmount) < 100) {
                        ToastUtil.showToast(getApplicationContext(), "购买数量最低不能少于 100");
                        return;
                    }
                    checkPayPassword();
                    break;
                case "支付宝":
                    if (Double.parseDouble(buyAmount) < 100) {
                        ToastUtil.showToast(getApplicationContext(), "购买数量最低不能少于 100");
                        return;
                    }
                    AlipayHelper.recharge(this, coreManager, buyAmount, 1);
                    break;
            }
        });
        // Keeps `buyAmount` in step with the box and enables the buy button only for a positive
        // number.
        buyNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    buyAmount = "";
                    buyButton.setEnabled(false);
                    buyButton.setBackgroundResource(R.drawable.shape_bg_gray);
                    return;
                }

                // Whitespace is trimmed before parsing, so "  " counts as empty.
                buyAmount = s.toString().trim();
                if (TextUtils.isEmpty(buyAmount)) {
                    buyAmount = "";
                    buyButton.setEnabled(false);
                    buyButton.setBackgroundResource(R.drawable.shape_bg_gray);
                    return;
                }

                // A leading "." is replaced with "0." and the cursor placed after it; the
                // `setText` call re-enters this watcher with the new text.
                if (buyAmount.startsWith(".")) {
                    buyNumInput.setText("0.");
                    buyNumInput.setSelection(2);
                }
                // Zero, such as "0" or "0.0", leaves the button disabled and gray, while any value
                // above zero enables it with the gradient background.
                if (Double.valueOf(buyAmount) > 0) {
                    buyButton.setEnabled(true);
                    buyButton.setBackgroundResource(R.drawable.shape_bg_8f94fb_4e54c8);
                } else {
                    buyButton.setEnabled(false);
                    buyButton.setBackgroundResource(R.drawable.shape_bg_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Redraws the header and amount hint for the chosen pay type, matched by its exact text; a
     * type matching none of the three branches leaves the views as they were.
     */
    private void updatePayTypeView(BankBean payTypeBean) {
        if (payTypeBean == null) {
            return;
        }
        // Alipay has no balance to show, so the amount line is masked and the buy-all button is
        // hidden.
        if (payTypeBean.getPayType().equals("支付宝")) {
            allButton.setVisibility(View.INVISIBLE);

            titleText.setText(payTypeBean.getPayType());
            icon.setImageResource(R.drawable.icon_alipay);
            balanceText.setText("**** **** ****");
            buyNumInput.setHint("请输入金柚购买数量");
            allButton.setVisibility(View.INVISIBLE);
        } else if (payTypeBean.getPayType().equals("余额")) {
            allButton.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.icon);
            titleText.setText("账户余额（CNY）");
            buyNumInput.setHint("当前余额可购买" + NumberUtil.format(maxBuyable, 0) + "个");
            balanceText.setText(NumberUtil.format(Double.valueOf(jinYouBean.getCnyBalance()), 2));
        } else if (payTypeBean.getPayType().equals("银联")) {
            allButton.setVisibility(View.INVISIBLE);
            buyNumInput.setHint("请输入金柚购买数量");
            balanceText.setText(payTypeBean.getBankCardNo());
            titleText.setText(payTypeBean.getBankName());

            // The icon is chosen by the exact bank name, and any name not listed falls back to the
            // UnionPay icon.
            switch (payTypeBean.getBankName()) {
                case "中国工商银行":
                    icon.setImageResource(R.drawable.bank_icbc_icon);
                    break;
                case "中国农业银行":
                    icon.setImageResource(R.drawable.bank_abc_icon);
                    break;
                case "中国建设银行":
                    icon.setImageResource(R.drawable.bank_ccb_icon);
                    break;
                case "中国交通银行":
                    icon.setImageResource(R.drawable.bank_bcm_icon);
                    break;
                case "中国银行":
                    icon.setImageResource(R.drawable.bank_boc_icon);
                    break;
                default:
                    icon.setImageResource(R.drawable.bank_union_pay_icon);
                    break;
            }
        }
    }

    /**
     * 检测是否设置支付密码
     */
    private void checkPayPassword() {
        // The flag is stored per user, keyed by "isPayPasswordSet" plus the user id, and defaults
        // to false. Without it the buy stops here and the password setup screen opens instead.
        boolean isPayPasswordSet = PreferenceUtil.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), false);
        if (!isPayPasswordSet) {
            ToastUtil.showToast(this, R.string.tip_no_pay_password);
            Intent intent = new Intent(this, ChangePayPasswordActivity.class);
            startActivity(intent);
        } else {
            showPayDialog();
        }
    }

    /**
     * Shows a PIN dialog priced in CNY; outside taps do not close it, only the close icon or a
     * finished PIN does.
     */
    private void showPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = View.inflate(this, R.layout.dialog_confirm_pin, null);
        final GridPasswordView gridPasswordView = contentView.findViewById(R.id.pswView);
        ImageView closeIcon = contentView.findViewById(R.id.iv_close);
        TextView tv_change_pwd = contentView.findViewById(R.id.tv_change_pwd);
        TextView tvAmount = contentView.findViewById(R.id.tvAmount);
        // The shown price is 金柚 × rate, rounded to 2 places. For example, 200 at 0.1 shows ￥20.0.
        tvAmount.setText("￥" + NumberUtil.round(Double.valueOf(buyAmount) * Double.valueOf(jinYouBean.getCnyBuyJinYouRate()), 2));
        tv_change_pwd.setVisibility(View.VISIBLE);
        builder.setView(contentView);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            // Fires once every cell holds a digit. The pay type is read again at this point, so a
            // change made while the dialog is open decides which request runs.
            @Override
            public void onInputFinish(String psw) {
                PasswordInputUtil.hideKeyboard(BuyJinyouActivity.this, gridPasswordView);
                if (selectedPayType.getPayType().equals("余额")) {
                    payByBalance(psw);
                } else if (selectedPayType.getPayType().equals("银联")) {
                    payByBankCard(psw);
                }
                // The PIN is cleared and the dialog closed right after the request is sent, before
                // any reply, so a failure means entering the PIN again in a new dialog.
                gridPasswordView.clearPassword();
                dialog.dismiss();
            }
        });
        closeIcon.setOnClickListener(v -> dialog.dismiss());
        tv_change_pwd.setOnClickListener(v -> FindPaymentPwdActivity.start(BuyJinyouActivity.this));
    }

    /**
     * Pays from the CNY balance; `moneyStr` is the CNY price and `amount` is the 金柚 count.
     */
    private void payByBalance(String psw) {
        // For example, 350 金柚 at 0.05 gives 17.5, formatted with 2 as the digits argument; the
        // same string also goes with the password below.
        String payMoneyInCny = NumberUtil.format(NumberUtil.multiply(Double.valueOf(buyAmount), Double.valueOf(jinYouBean.getCnyBuyJinYouRate())), 2);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("moneyStr", payMoneyInCny);
        params.put("rechargeChannel", "android");
        params.put("amount", buyAmount);
        HttpRequestBuilder.get()
                .url(coreManager.getConfig().balanceBuyUrl)
                .params(params)
                .withPayPassword(psw, payMoneyInCny)
                .build()
                .execute(new HttpCallback<ObjectResult>(ObjectResult.class) {
                    @Override
                    public void onResponse(ObjectResult<ObjectResult> result) {
                        // Any result code other than 1 shows the server message and keeps the
                        // screen open, so the user can try again.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(getApplicationContext(), result.getResultMsg());
                            return;
                        }
                        // On success it opens the result screen, posts `UpdateBalance` so other
                        // screens refresh, and closes this one.
                        PaySuccessActivity.start(getApplicationContext(), "购买成功  " + buyAmount + "金柚", "余额支付");
                        EventBus.getDefault().post(new Event.UpdateBalance(1));
                        BuyJinyouActivity.this.finish();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showUnknownError(getApplicationContext());
                    }
                });
    }

    /**
     * Fetches the pay types for this user and selects the first one, which fills the header
     * through `updatePayTypeView`.
     */
    private void loadPayTypes() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        HttpRequestBuilder.get()
                .url(coreManager.getConfig().payTypeListUrl)
                .params(params)
                .build()
                .execute(new HttpCallback<PayTypeData>(PayTypeData.class) {
                    @Override
                    public void onResponse(ObjectResult<PayTypeData> result) {
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(BuyJinyouActivity.this, result.getResultMsg());
                            return;
                        }
                        // An empty or null list is treated as an error, and `selectedPayType` then
                        // stays null.
                        bankList = result.getData().getBancks();
                        if (bankList == null || bankList.isEmpty()) {
                            ToastUtil.showToast(BuyJinyouActivity.this, "支付方式异常");
                            return;
                        }
                        selectedPayType = bankList.get(0);
                        updatePayTypeView(selectedPayType);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(BuyJinyouActivity.this);
                    }
                });
    }

    /**
     * Charges a bound bank card for the typed amount, naming the card by the selected entry's bind
     * type and order id.
     */
    private void payByBankCard(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // `price` carries the raw typed amount, not a CNY figure computed from the rate.
        params.put("price", buyAmount);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("type", "1");
        params.put("bindType", "" + selectedPayType.getBindType());
        params.put("rechargeChannel", "android");
        params.put("bindOrderId", selectedPayType.getBindOrderId());

        HttpRequestBuilder.get()
                .url(coreManager.getConfig().bankRechargeUrl)
                .params(params)
                .withPayPassword(password, buyAmount)
                .build()
                .execute(new HttpCallback<RechargeData>(RechargeData.class) {
                    @Override
                    public void onResponse(ObjectResult<RechargeData> result) {
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(BuyJinyouActivity.this, result.getResultMsg());
                            return;
                        }
                        // Clearing the box fires the text watcher, which disables the buy button;
                        // this screen stays open, unlike after a balance purchase.
                        buyNumInput.setText("");
                        // The success text uses the server's `tranFee` field, not `buyAmount`.
                        String desc = "购买成功   " + result.getData().getTranFee() + "金柚";
                        String bankDesc = selectedPayType.getPickerViewText();

                        EventBus.getDefault().post(new Event.UpdateBalance(1));
                        PaySuccessActivity.start(BuyJinyouActivity.this, desc, bankDesc);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showUnknownError(BuyJinyouActivity.this);
                    }
                });
    }

    /**
     * Handles the bus event on the main thread with the same result as a balance purchase: the
     * success screen labelled as a balance payment, a balance refresh, and closing this screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPaySuccess(Event.PaySuccess message) {
        PaySuccessActivity.start(getApplicationContext(), "购买成功  " + buyAmount + "金柚", "余额支付");
        EventBus.getDefault().post(new Event.UpdateBalance(1));
        finish();
    }
}
