/*
 * Hides the soft keyboard for whichever view in the activity has focus, and does nothing when no
 * view has focus.
 */
package com.sk.weichat.util;

import android.app.Activity;
import android.view.View;

public class KeyboardUtil {
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            PasswordInputUtil.hideKeyboard(activity, focus);
        }
    }
}
