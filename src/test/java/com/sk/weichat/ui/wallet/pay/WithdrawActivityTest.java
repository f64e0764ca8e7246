/*
 * Tests withdrawing balance to a bound card. The screen shows the card and the most the balance
 * covers after the fee, and it recomputes the fee as the amount changes. A pay password is
 * required, and one is set first if missing. The tests check the server balance after a
 * withdrawal, the prompt to bind a card when the user has none, and the refusal of a wrong
 * password. login and shown are also used by the buy tests.
 */
package com.sk.weichat.ui.wallet.pay;

import static com.sk.weichat.TestServer.await;
import static com.sk.weichat.TestServer.next;
import static com.sk.weichat.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.TestServer;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Logs in and waits for the fee settings that the app reads from the server's config at start. */
    static void login(String userId) throws Exception {
        TestServer.login(userId);
        // The config is read at app start; 50 is the fee threshold it gives, and its arrival shows
        // the fee settings are stored.
        await(() -> PreferenceUtil.getFloat(RuntimeEnvironment.getApplication(), "criticalFee", 0) == 50f);
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void setPasswordThenWithdrawTakesAmountAndFeeFromTheServerBalance() throws Exception {
        login("10001");
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        launcher.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class);
        // The card number appears once the card list has loaded.
        await(() -> shown(withdraw, R.id.tv_balance).equals("6222020200112233445"));
        EditText amount = withdraw.findViewById(R.id.et_buy_num);
        // Balance 100 at a 1% fee above 50: 100 / 1.01 ≈ 99.01, shown as 99.0.
        assertEquals("可转出99.0元", amount.getHint().toString());
        amount.setText("60");

        withdraw.findViewById(R.id.tv_withdraw).performClick();
        // No pay password exists yet, so the tap leads to setting one.
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
        Activity setPassword = next(com.sk.weichat.ui.me.redpacket.ChangePayPasswordActivity.class);
        ((EditText) ((ViewGroup) setPassword.findViewById(android.R.id.content)).getChildAt(0)).setText("123456");
        await(setPassword::isFinishing);

        withdraw.findViewById(R.id.tv_withdraw).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // 60 plus the 1% fee of 0.6.
        assertEquals("￥60.6", ((TextView) pin.findViewById(R.id.tvAmount)).getText().toString());
        ((EditText) pin.findViewById(R.id.pswView)).setText("123456");
        // 39.4 is below 50, so the flat 2.0 fee applies: 39.4 - 2.0 = 37.4.
        await(() -> amount.getHint().toString().equals("可转出37.4元"));
        // 100 - 60.6 = 39.4.
        assertEquals(39.4, TestServer.user("10001", "token-10001").getDoubleValue("balance"), 1e-9);
        assertEquals("提现成功，手续费0.6元\n中国工商银行 6222020200112233445", text(next(PaySuccessActivity.class).findViewById(android.R.id.content)).trim());
        // The launcher's balance line follows the server.
        await(() -> shown(launcher, R.id.tv_balance).equals("余额：39.4元"));
    }

    @Test
    public void feeBranchesAndTrimToWhatTheBalanceCovers() throws Exception {
        login("10004");
        WithdrawActivity withdraw = Robolectric.setupActivity(WithdrawActivity.class);
        EditText amount = withdraw.findViewById(R.id.et_buy_num);
        View button = withdraw.findViewById(R.id.tv_withdraw);
        // 200 / 1.01 ≈ 198.02, shown as 198.0.
        assertEquals("可转出198.0元", amount.getHint().toString());
        amount.setText("30");
        // 30 is under 50, so the flat fee of 2.0 applies.
        assertEquals("手续费：2.0元", shown(withdraw, R.id.tv_convert_rate));
        assertTrue(button.isEnabled());
        amount.setText("100");
        // 100 is at least 50, so the fee is 1%, which is 1.0.
        assertEquals("手续费：1.0元", shown(withdraw, R.id.tv_convert_rate));
        // All fills in the full covered amount with two decimals.
        withdraw.findViewById(R.id.tv_all).performClick();
        assertEquals("198.00", amount.getText().toString());
        // 1% of 198 is 1.98.
        assertEquals("手续费：1.98元", shown(withdraw, R.id.tv_convert_rate));
        // "0." is not a positive amount, so the button is disabled; an empty field is handled the
        // same way.
        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
        assertFalse(button.isEnabled());
        amount.setText("");
        assertFalse(button.isEnabled());

        // The help dialog states the same rule with the config's threshold and rate.
        withdraw.findViewById(R.id.tv_handlingFee).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("提现金额<50.0元，手续费统一收2.0元;\n提现金额>=50.0元，手续费为提现金额的1.0%", message.getText().toString());
    }

    @Test
    public void withoutUnionPayCardTheBindPromptLeadsToBindingOne() throws Exception {
        login("10005");
        // Built through a controller so that the test can pause and resume the screen later.
        ActivityController<WithdrawActivity> controller = Robolectric.buildActivity(WithdrawActivity.class).setup();
        WithdrawActivity withdraw = controller.get();
        // User 10005 has no card, so a bind prompt appears once the card list answers.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提现需绑定当前用户银行卡，你还未绑卡", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ((EditText) withdraw.findViewById(R.id.et_buy_num)).setText("10");
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        // The negative button is the one that leads to binding a card.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity bankAdd = next(com.sk.weichat.ui.wallet.bank.BankAddActivity.class);
        ((EditText) bankAdd.findViewById(R.id.et_bank_name)).setText("中国建设银行");
        ((EditText) bankAdd.findViewById(R.id.et_card_no)).setText("6217000011112222333");
        bankAdd.findViewById(R.id.btn_bind).performClick();
        await(bankAdd::isFinishing);

        // Pausing and resuming makes the screen load the card list again.
        controller.pause().resume();
        await(() -> shown(withdraw, R.id.tv_balance).equals("6217000011112222333"));
        assertEquals("中国建设银行", shown(withdraw, R.id.tv_title));
    }

    @Test
    public void wrongPayPasswordIsRefusedAndTheBalanceStays() throws Exception {
        login("10004");
        // Sets the flag so that withdrawing opens the pay dialog directly.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isPayPasswordSet10004", true);
        WithdrawActivity withdraw = Robolectric.setupActivity(WithdrawActivity.class);
        await(() -> shown(withdraw, R.id.tv_balance).equals("6228480012345678901"));
        ((EditText) withdraw.findViewById(R.id.et_buy_num)).setText("100");
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText("654321");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused withdrawal leaves the server balance at 200.
        assertEquals(200, TestServer.user("10004", "token-10004").getDoubleValue("balance"), 1e-9);
    }
}
