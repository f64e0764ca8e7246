/*
 * Image view that clips its picture to an oval, which becomes a circle when the view is square.
 * Layout XML can use it through the two-argument constructor.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class CircleImageView extends RoundedImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }
}
