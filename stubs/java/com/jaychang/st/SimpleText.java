package com.jaychang.st;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the SimpleText library (not served): a spannable text in which first(...) picks
 * the first match, textColor colours it and onClick makes it call the listener when tapped.
 */
public class SimpleText extends SpannableString {
    private Range range;
    private int colorRes;

    private SimpleText(CharSequence text) {
        super(text);
    }

    public static SimpleText from(CharSequence text) {
        return new SimpleText(text);
    }

    public SimpleText first(String target) {
        int from = toString().indexOf(target);
        range = new Range(from, from + target.length());
        colorRes = 0;
        return this;
    }

    public SimpleText textColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public SimpleText onClick(TextView textView, OnTextClickListener listener) {
        Range clicked = range;
        if (colorRes != 0) {
            setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), colorRes)), clicked.from, clicked.to, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClicked(subSequence(clicked.from, clicked.to), clicked, null);
            }

            // The empty body leaves the tapped text without the underline and link colour that
            // ClickableSpan draws by default.
            @Override
            public void updateDrawState(TextPaint paint) {
            }
        }, clicked.from, clicked.to, SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
