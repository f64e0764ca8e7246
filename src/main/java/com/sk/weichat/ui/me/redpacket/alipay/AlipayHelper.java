/*
 * Alipay recharge in two steps. First the server creates an order string for the given price and
 * type; then the Alipay SDK's PayTask shows the payment UI for that order. Success is reported
 * only through an EventBus PaySuccess event, so callers react by subscribing rather than from a
 * return value.
 */
package com.sk.weichat.ui.me.redpacket.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.sk.weichat.bean.Event;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import net.http.okhttp.request.HttpRequestBuilder;
import net.http.okhttp.request.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AlipayHelper {
    /**
     * Gets an order for the amount from the server and pays it with Alipay; Event.PaySuccess is
     * posted once it is paid.
     */
    public static void recharge(Activity activity, CoreManager coreManager, String amount, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("price", amount);
        params.put("type", String.valueOf(type));
        HttpRequestBuilder.get()
                .url(coreManager.getConfig().aliPayOrderUrl)
                .params(params)
                .build()
                .execute(new HttpCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(activity, result.getResultMsg());
                            return;
                        }
                        // payV2 waits for the payment UI to finish and returns its result map; the
                        // true argument asks the SDK to show its loading view.
                        Map<String, String> payResult = new PayTask(activity).payV2(result.getData(), true);
                        // Only the resultStatus "9000" counts as paid. Every other status shows
                        // "支付未完成" and posts nothing.
                        if ("9000".equals(payResult.get("resultStatus"))) {
                            EventBus.getDefault().post(new Event.PaySuccess());
                        } else {
                            ToastUtil.showToast(activity, "支付未完成");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(activity);
                    }
                });
    }
}
