/*
 * Entry point for resetting the pay password. start launches the inherited password screen
 * unchanged, and that screen uploads the new password and marks it as set.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.ui.me.redpacket.ChangePayPasswordActivity;

/**
 * Sets a new pay password the same way as ChangePayPasswordActivity.
 */
public class FindPaymentPwdActivity extends ChangePayPasswordActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, FindPaymentPwdActivity.class));
    }
}
