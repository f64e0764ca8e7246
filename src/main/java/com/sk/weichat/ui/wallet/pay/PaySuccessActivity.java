/*
 * Payment confirmation screen that shows two lines from the intent: desc, then payDesc. A missing
 * extra prints as null.
 */
package com.sk.weichat.ui.wallet.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sk.weichat.ui.base.BaseActivity;

public class PaySuccessActivity extends BaseActivity {
    public static void start(Context context, String desc, String payDesc) {
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("desc", desc);
        intent.putExtra("payDesc", payDesc);
        // Also started from the application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // Both strings share one TextView joined by a newline, so desc "A" and payDesc "B" appear
        // as two lines, A above B.
        text.setText(getIntent().getStringExtra("desc") + "\n" + getIntent().getStringExtra("payDesc"));
        setContentView(text);
    }
}
