package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's pay call, a payment service that cannot be had here. It answers
 * unpaid (resultStatus 6001); only a test's own answerPaid(true) makes it answer paid (9000).
 */
public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    public static void answerPaid(boolean value) {
        paid = value;
    }

    /**
     * Unlike the Alipay SDK's payV2, this stub ignores orderInfo and shows no payment page.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        return result;
    }
}
