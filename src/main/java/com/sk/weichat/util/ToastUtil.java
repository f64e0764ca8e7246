/*
 * Shows short toasts from a string, a string resource or one of two fixed error texts. Every
 * overload ends in the string overload.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        // Resolves the resource against the given context, then shows it the same way as plain
        // text.
        showToast(context, context.getString(resId));
    }

    public static void showNetError(Context context) {
        showToast(context, "网络异常，请检查网络");
    }

    public static void showUnknownError(Context context) {
        showToast(context, "未知错误，请稍后重试");
    }
}
