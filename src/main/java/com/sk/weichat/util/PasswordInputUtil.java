/*
 * Asks the input method manager to close the soft keyboard that belongs to the given view's
 * window.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class PasswordInputUtil {
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 passes no restriction on how the keyboard was opened.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
