/*
 * Tests buying jinyou. The screen reads the rate, balance and pay types from the server, and the
 * user pays with balance, bank card or Alipay after typing the pay password. The tests check what
 * the screens show and the balance and jinyou the server holds afterwards. login and shown come
 * from WithdrawActivityTest, so the config's settings are loaded before any screen opens.
 */
package com.sk.weichat.ui.wallet.pay;

import static com.sk.weichat.TestServer.await;
import static com.sk.weichat.TestServer.next;
import static com.sk.weichat.TestServer.text;
import static com.sk.weichat.ui.wallet.pay.WithdrawActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.TestServer;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyJinyouActivityTest {
    private MainActivity launcher;
    private BuyJinyouActivity buy;
    private EditText amount;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** User 10004 (balance 200, a pay password, one card) opens the screen from the launcher. */
    private void open() throws Exception {
        WithdrawActivityTest.login("10004");
        // Marks the pay password as set for this user, so buying opens the pay dialog. The key
        // joins the flag name and the user id.
        PreferenceUtil.putBoolean(launcher = Robolectric.setupActivity(MainActivity.class), "isPayPasswordSet10004", true);
        launcher.findViewById(R.id.btn_buy).performClick();
        buy = next(BuyJinyouActivity.class);
        amount = buy.findViewById(R.id.et_buy_num);
        // The title shows the balance option once the pay types have loaded.
        await(() -> shown(buy, R.id.tv_title).equals("账户余额（CNY）"));
    }

    private void choose(int payType) {
        buy.findViewById(R.id.tv_cutover_payment).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks row payType of the picker; position and id are the same index.
        picker.getListView().performItemClick(null, payType, payType);
    }

    @Test
    public void buyWithBalanceTakesCnyAndAddsJinyouOnTheServer() throws Exception {
        open();
        // At 10 jinyou per CNY, a balance of 200.00 covers 2000.
        assertEquals("1CNY=10金柚", shown(buy, R.id.tv_convert_rate));
        assertEquals("200.00", shown(buy, R.id.tv_balance));
        assertEquals("当前余额可购买2000个", amount.getHint().toString());
        // 300 jinyou at 10 per CNY costs 30 CNY, the amount the pay dialog shows.
        amount.setText("300");
        buy.findViewById(R.id.tv_buy).performClick();
        assertEquals("￥30.0", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAmount)).getText().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText("123456");
        await(buy::isFinishing);
        JSONObject user = TestServer.user("10004", "token-10004");
        // 200 - 30 = 170 remains on the server.
        assertEquals(170, user.getDoubleValue("balance"), 1e-9);
        assertEquals(300, user.getIntValue("jinyou"));
        assertEquals("购买成功  300金柚\n余额支付", text(next(PaySuccessActivity.class).findViewById(android.R.id.content)).trim());
        // The launcher refreshes its balance line after the purchase.
        await(() -> shown(launcher, R.id.tv_balance).equals("余额：170.0元"));
    }

    /** Here the pay types fail to load (the session expired after the launcher's request). */
    @Test
    public void amountAndPayTypeControlsWithoutPayTypesCrashNothing() throws Exception {
        WithdrawActivityTest.login("10004");
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.btn_buy).performClick();
        // The token is replaced after the launcher's requests were sent but before the buy screen
        // loads, so the screen's requests are refused.
        RuntimeEnvironment.getApplication().getSharedPreferences("weichat", 0).edit().putString("accessToken", "expired").commit();
        buy = next(BuyJinyouActivity.class);
        await(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        amount = buy.findViewById(R.id.et_buy_num);
        // A lone point is completed with a leading zero.
        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
        amount.setText("300");
        // With no pay types loaded, neither the picker nor buy may throw or finish the screen.
        buy.findViewById(R.id.tv_cutover_payment).performClick();
        buy.findViewById(R.id.tv_buy).performClick();
        assertFalse(buy.isFinishing());
    }

    @Test
    public void minimumOf100ThenBankCardPurchaseKeepsTheScreen() throws Exception {
        open();
        // 99 is below the minimum of 100 and is refused on the device with a toast.
        amount.setText("99");
        buy.findViewById(R.id.tv_buy).performClick();
        assertEquals("购买数量最低不能少于 100", ShadowToast.getTextOfLatestToast());

        // Read first, so the check is relative to what earlier purchases left.
        int jinyou = TestServer.user("10004", "token-10004").getIntValue("jinyou");
        // Row 1 is the user's bound card.
        choose(1);
        assertEquals("中国农业银行", shown(buy, R.id.tv_title));
        amount.setText("150");
        buy.findViewById(R.id.tv_buy).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText("123456");
        // A card purchase clears the amount and keeps the screen open, unlike a balance purchase,
        // which finishes it.
        await(() -> amount.getText().length() == 0);
        assertEquals(jinyou + 150, TestServer.user("10004", "token-10004").getIntValue("jinyou"));
        assertEquals("购买成功   150金柚\n中国农业银行 6228480012345678901", text(next(PaySuccessActivity.class).findViewById(android.R.id.content)).trim());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void alipayIsUnpaidUnlessThePayCallAnswersPaid() throws Exception {
        open();
        // Row 2 is Alipay.
        choose(2);
        assertEquals("支付宝", shown(buy, R.id.tv_title));
        amount.setText("200");
        buy.findViewById(R.id.tv_buy).performClick();
        // Until answerPaid(true) is called, the pay call reports not paid, so the screen stays
        // open.
        await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(buy.isFinishing());
        // This is a static switch, so finally restores it for later tests.
        PayTask.answerPaid(true);
        try {
            buy.findViewById(R.id.tv_buy).performClick();
            await(buy::isFinishing);
            next(PaySuccessActivity.class);
        } finally {
            PayTask.answerPaid(false);
        }
    }
}
