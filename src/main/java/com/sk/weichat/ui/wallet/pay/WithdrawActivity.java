/*
 * Lets the user withdraw wallet balance to a bound UnionPay card, charging a handling fee on each
 * withdrawal. Fee settings come from preferences in loadLimits, and the card list is fetched on
 * every onResume and reduced to UnionPay entries, the first of which becomes selectedBank. A text
 * watcher on the amount field recomputes handlingFee and keeps amount plus fee within the balance.
 * The withdraw button checks for a payment password and then opens a PIN dialog, whose completed
 * input calls withdraw. A successful response updates the stored balance and opens the success
 * screen.
 */
package com.sk.weichat.ui.wallet.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.bean.Event;
import com.sk.weichat.bean.wallet.BankBean;
import com.sk.weichat.bean.wallet.PayTypeData;
import com.sk.weichat.bean.wallet.RechargeData;
import com.sk.weichat.ui.account.FindPaymentPwdActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.ui.wallet.bank.BankAddActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.NumberUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.KeyboardUtil;
import com.sk.weichat.util.PasswordInputUtil;
import com.sk.weichat.view.picker.OptionsPickerDialog;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WithdrawActivity extends BaseActivity {

    /**
     * Balance in yuan, taken from the current user at startup and replaced by the server's figure
     * after each successful withdrawal; the fee cap and the hint are both measured against it.
     */
    private Double balance;

    private RoundedImageView bankIcon;
    private TextView cardNumberText;

    private ArrayList<BankBean> bankList;
    private TextView cutoverPayment;
    private EditText amountInput;
    private TextView withdrawButton;

    private TextView feeText;
    private TextView allButton;
    private TextView bankNameText;
    private TextView handlingFeeButton;
    /**
     * Last trimmed text of the amount field; withdraw sends it unchanged as the transfer amount,
     * so the fee is not included in that amount.
     */
    private String amountText;
    /**
     * Fee for the amount currently typed, recomputed on each edit; the PIN dialog adds it to the
     * amount to show the total.
     */
    private double handlingFee;
    /**
     * Three fee settings from preferences, each defaulting to 0: a rate applied above
     * criticalAmount and a flat fee applied at or below it; see calculateFee.
     */
    private float feeRate;
    private float flatFee;
    private float criticalAmount;

    private static final String DATA_KEY = "data";

    private BankBean selectedBank;

    /**
     * 打开提现页面
     */
    public static void start(Context context) {

        Intent intent = new Intent(context, WithdrawActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initTitleBar();
        initViews();
        loadLimits();
        bindListeners();

    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.tv_title_center);
        title.setText("提现");
    }

    private void initViews() {
        bankIcon = findViewById(R.id.iv_icon);
        cardNumberText = findViewById(R.id.tv_balance);
        cutoverPayment = findViewById(R.id.tv_cutover_payment);
        amountInput = findViewById(R.id.et_buy_num);
        withdrawButton = findViewById(R.id.tv_withdraw);
        feeText = findViewById(R.id.tv_convert_rate);
        allButton = findViewById(R.id.tv_all);
        bankNameText = findViewById(R.id.tv_title);
        handlingFeeButton = findViewById(R.id.tv_handlingFee);

        withdrawButton.setEnabled(false);
    }

    private void loadLimits() {
        // Note the mapping: the rate is read from the key "maxReCharge" and the flat fee from
        // "minReCharge".
        feeRate = PreferenceUtil.getFloat(this, "maxReCharge", 0f);
        flatFee = PreferenceUtil.getFloat(this, "minReCharge", 0f);
        criticalAmount = PreferenceUtil.getFloat(this, "criticalFee", 0f);

        balance = coreManager.getSelf().getBalance();
        // The hint subtracts the fee on the whole balance and shows 0 if the result is negative,
        // e.g. balance 1 with flatFee 2 gives -1, shown as 0.
        double available = NumberUtil.round(balance - calculateFee(balance), 2);
        amountInput.setHint("可转出" + (available < 0 ? 0 : available)  + "元");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading pay types here, not in onCreate, refreshes the card list after the user comes
        // back from adding a card; selectedBank is reset to the first UnionPay card each time.
        loadPayTypes();
    }

    /**
     * 绑定监听函数
     */
    private void bindListeners() {
        allButton.setOnClickListener(v -> {
            // Fills in the full balance; the text watcher then fires and lowers it to balance
            // minus fee if the fee would push it over.
            amountInput.setText(NumberUtil.format(balance, 2));
            amountInput.setSelection(amountInput.getText().toString().trim().length());
        });
        handlingFeeButton.setOnClickListener(v -> new AlertDialog.Builder(WithdrawActivity.this)
                .setTitle("提现手续费")
                .setMessage("提现金额<" + NumberUtil.round(criticalAmount, 0) + "元，手续费统一收"
                        + NumberUtil.round(flatFee, 2) + "元;\n提现金额>="
                        + NumberUtil.round(criticalAmount, 0) + "元，手续费为提现金额的"
                        + NumberUtil.round(feeRate * 100.0f, 0) + "%")
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                .show());
        cutoverPayment.setOnClickListener(v -> {
            KeyboardUtil.hideSoftInput(WithdrawActivity.this);
            // The picker is only shown once loadPayTypes has filled bankList with at least one
            // UnionPay card.
            if (bankList == null || bankList.isEmpty()) {
                return;
            }
            OptionsPickerDialog optionsPickerDialog = new OptionsPickerDialog(this, (options1, options2, options3, v1) -> {
                //返回的分别是三个级别的选中位置
                selectedBank = bankList.get(options1);
                showBank(selectedBank);

            });
            //把数据交给pickerview
            optionsPickerDialog.setItems(bankList)
                    //选中某一个索引
                    .setSelection(bankList.indexOf(selectedBank))
                    //显示出来
                    .show();
        });
        withdrawButton.setOnClickListener(v -> {
            // No card is selected until pay types have loaded with a UnionPay card.
            if (selectedBank == null) {
                return;
            }
            String type = selectedBank.getPayType();
            int check;
            // Only a UnionPay card leads to the password check; any other pay type leaves the
            // button with no effect.
            switch (type) {
                case "银联":
                    check = 0;
                    break;
                default:
                    check = -1;
                    break;
            }
            if (check == 0) {
                checkPayPassword();
            }

        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every branch that clears or zeroes the amount disables the button and greys it
                // out, so withdraw cannot run on an empty or non-positive amount.
                if (s == null) {
                    amountText = "";
                    withdrawButton.setEnabled(false);
                    withdrawButton.setBackgroundResource(R.drawable.shape_bg_gray);
                    return;
                }
                amountText = s.toString().trim();
                if (TextUtils.isEmpty(amountText)) {
                    amountText = "";
                    feeText.setText("");
                    withdrawButton.setEnabled(false);
                    withdrawButton.setBackgroundResource(R.drawable.shape_bg_gray);
                    return;
                }
                if (amountText.startsWith(".")) {
                    // Replacing a leading dot with "0." runs this listener again with the new text
                    // before the rest of this call goes on.
                    amountInput.setText("0.");
                    amountInput.setSelection(2);
                }
                // Example with criticalAmount 50, flatFee 2, feeRate 0.01: typing 30 gives a fee
                // of 2 and typing 200 gives a fee of 2.0.
                double amount = Double.valueOf(amountText);
                if (amount > 0) {
                    handlingFee = calculateFee(amount);
                    withdrawButton.setEnabled(true);
                    withdrawButton.setBackgroundResource(R.drawable.shape_bg_8f94fb_4e54c8);

                    // Writing balance minus fee fires this listener again, and the fee is
                    // recomputed on the smaller amount. With balance 100, criticalAmount 50 and
                    // feeRate 0.01, typing 100 gives a fee of 1, so the field becomes 99.00;
                    // that fee is 0.99 and 99.99 fits, so it stops there.
                    if (amount + handlingFee > balance) {
                        amountInput.setText(NumberUtil.format(balance - handlingFee, 2));
                        amountInput.setSelection(amountInput.getText().toString().trim().length());
                    }
                } else {
                    handlingFee = 0;
                    withdrawButton.setEnabled(false);
                    withdrawButton.setBackgroundResource(R.drawable.shape_bg_gray);
                }
                feeText.setText("手续费：" + NumberUtil.round(handlingFee, 2) + "元");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 计算手续费
     */
    private Double calculateFee(double amount) {
        // Zero costs nothing, so a zero balance gives a hint of 0 rather than minus the flat fee.
        if (amount == 0) {
            return 0.0d;
        }
        // The comparison is inclusive, so an amount equal to criticalAmount is charged the flat
        // fee, e.g. 50 with criticalAmount 50 costs flatFee.
        if (amount <= criticalAmount) {
            return (double) flatFee;
        }
        // Above the threshold the fee is the amount times the rate, e.g. 200 at 0.01 gives 2.
        return NumberUtil.multiply(amount, feeRate);

    }

    /**
     * Builds a new list holding only entries whose pay type is UnionPay, in their original order;
     * the caller replaces bankList with it.
     */
    private ArrayList<BankBean> filterUnionPay(ArrayList<BankBean> bankList) {
        ArrayList<BankBean> unionPays = new ArrayList<>();
        for (BankBean b : bankList) {
            if (b.getPayType().equals("银联")) {
                unionPays.add(b);
            }
        }
        return unionPays;
    }

    /**
     * 展现银联
     */
    private void showBank(BankBean bankBean) {

        // Ignores null and non-UnionPay entries, leaving the previous card shown.
        if (bankBean == null) {
            return;
        }
        if (!(bankBean.getPayType().equals("银联"))) {
            return;
        }
        // The "all" button stays in its layout state until a card is shown.
        allButton.setVisibility(View.VISIBLE);
        cardNumberText.setText(bankBean.getBankCardNo());
        bankNameText.setText(bankBean.getBankName());

        String bankName = bankBean.getBankName();
        int select;
        // Two steps: the bank name is first turned into an index, which then picks the icon
        // drawable.
        switch (bankName) {
            case "中国工商银行":
                select = 1;
                break;
            case "中国建设银行":
                select = 4;
                break;
            case "中国农业银行":
                select = 3;
                break;
            case "中国银行":
                select = 0;
                break;
            case "中国交通银行":
                select = 2;
                break;
            default:
                select = -1;
                break;
        }

        switch (select) {
            case 0:
                bankIcon.setImageResource(R.drawable.bank_boc_icon);
                break;
            case 1:
                bankIcon.setImageResource(R.drawable.bank_icbc_icon);
                break;
            case 2:
                bankIcon.setImageResource(R.drawable.bank_bcm_icon);
                break;
            case 3:
                bankIcon.setImageResource(R.drawable.bank_abc_icon);
                break;
            case 4:
                bankIcon.setImageResource(R.drawable.bank_ccb_icon);
                break;
            default:
                // Any bank name not matched above gets the generic UnionPay icon.
                bankIcon.setImageResource(R.drawable.bank_union_pay_icon);
                break;
        }
    }

    /**
     * 检查是否设置过支付密码
     */
    private void checkPayPassword() {
        // The flag is stored per user by appending the user id to the key, so switching accounts
        // does not carry it over.
        boolean isPayPasswordSet = PreferenceUtil.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), false);
        //未设置过支付密码，提示后跳转去设置支付密码
        if (!isPayPasswordSet) {
            ToastUtil.showToast(this, R.string.tip_no_pay_password);
            Intent intent = new Intent(this, ChangePayPasswordActivity.class);
            // Withdrawal stops here; the user has to press the button again after setting a
            // password.
            startActivity(intent);
            //设置过密码，弹窗式的软键盘
        } else {
            showPayPasswordDialog();
        }
    }

    /**
     * 输入支付密码弹窗
     */
    private void showPayPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawActivity.this);
        View view = View.inflate(WithdrawActivity.this, R.layout.dialog_confirm_pin, null);
        GridPasswordView gridPasswordView = view.findViewById(R.id.pswView);
        ImageView closeIcon = view.findViewById(R.id.iv_close);

        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tv_change_pwd = view.findViewById(R.id.tv_change_pwd);
        tv_change_pwd.setVisibility(View.VISIBLE);

        double amount = Double.valueOf(amountText);
        // Shows amount plus fee rounded to two places, e.g. 100 with a fee of 2 shows ￥102.0.
        double total = NumberUtil.round(amount + handlingFee, 2);

        tvAmount.setText("￥" + total);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        // Only tapping outside is blocked; the close icon and the back key still dismiss the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                PasswordInputUtil.hideKeyboard(WithdrawActivity.this, gridPasswordView);
                Log.e("tv_pin_reset", "结束-密码已输入");
                withdraw(psw);
                gridPasswordView.clearPassword();
                dialog.dismiss();
            }
        });
        closeIcon.setOnClickListener(v -> {
            dialog.dismiss();
        });
        tv_change_pwd.setOnClickListener(v -> {
            //找回支付密码
            FindPaymentPwdActivity.start(WithdrawActivity.this);
        });
    }

    /**
     * 获取账户下可用的所有支付方式
     */
    private void loadPayTypes() {
        Map<String, String> params = new HashMap<>();
        // Sends the access token and user id as query parameters.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        HttpRequestBuilder.get().url(coreManager.getConfig().payTypeListUrl).params(params).build().execute(new HttpCallback<PayTypeData>(PayTypeData.class) {
            @Override
            public void onResponse(ObjectResult<PayTypeData> result) {
                // A result code other than 1 is treated as failure, and the server's message is
                // shown.
                if (result.getResultCode() != 1) {
                    ToastUtil.showToast(WithdrawActivity.this, result.getResultMsg());
                    return;
                }
                bankList = result.getData().getBancks();
                if (bankList == null || bankList.isEmpty()) {
                    ToastUtil.showToast(WithdrawActivity.this, "支付方式异常");
                    return;
                }
                // Only UnionPay cards remain; if there are none, the bind-card dialog is shown and
                // nothing is selected, so the withdraw button does nothing.
                bankList = filterUnionPay(bankList);
                if (bankList.size() == 0) {
                    showBindCardDialog();
                    return;
                }
                // The first UnionPay card is selected by default.
                selectedBank = bankList.get(0);
                showBank(selectedBank);
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(WithdrawActivity.this);
            }
        });
    }

    /**
     * 提现
     */
    private void withdraw(String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The request carries the bound card's order id and bind type, and the password is
        // attached together with the same amount text.
        params.put("tranAmt", amountText);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("bindOrderId", selectedBank.getBindOrderId());
        params.put("bindType", "" + selectedBank.getBindType());
        HttpRequestBuilder.get().url(coreManager.getConfig().withdrawUrl).params(params).withPayPassword(pwd, amountText).build()
                .execute(new HttpCallback<RechargeData>(RechargeData.class) {
                    @Override
                    public void onResponse(ObjectResult<RechargeData> result) {
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(WithdrawActivity.this, result.getResultMsg());
                            return;
                        }
                        // The server's balance is written both here and to the shared user object,
                        // so other screens reading it see the new value.
                        balance = result.getData().getBalance();
                        coreManager.getSelf().setBalance(balance);
                        // Clearing the field fires the text watcher, which disables the withdraw
                        // button again.
                        amountInput.setText("");
                        feeText.setText("");
                        // The hint is recomputed the same way as in loadLimits, but on the new
                        // balance.
                        double available = NumberUtil.round(balance - calculateFee(balance), 2);
                        amountInput.setHint("可转出" + (available < 0 ? 0 : available) + "元");
                        // The card description is read before the success screen starts, while
                        // selectedBank still holds the card used.
                        String bankDesc = selectedBank.getPickerViewText();
                        // Tells subscribers that bank or balance data changed.
                        EventBus.getDefault().post(new Event.UpdateBankSuccess());
                        PaySuccessActivity.start(WithdrawActivity.this, result.getResultMsg(), bankDesc);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showUnknownError(WithdrawActivity.this);
                    }
                });
    }

    /**
     * 提示绑银行卡弹框
     */
    private void showBindCardDialog() {

        // Cannot be cancelled, so the user must either leave the screen or go and bind a card.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("提现需绑定当前用户银行卡，你还未绑卡")
                .setPositiveButton("取消", ((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }))
                .setNegativeButton("去绑卡", (dialog, which) -> {
                    dialog.dismiss();
                    // After a card is added, returning here runs onResume, which loads the pay
                    // types again.
                    startActivity(new Intent(this, BankAddActivity.class));
                })
                .show();
    }
}
