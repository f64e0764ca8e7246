package com.jaychang.st;

/**
 * Part of the SimpleText stand-in: called when a matched piece of text is tapped.
 */
public interface OnTextClickListener {
    void onClicked(CharSequence text, Range range, Object tag);
}
