/*
 * Displays the latitude and longitude extras as plain text in the form "lat, lng". A missing extra
 * reads as 0, so an intent with neither extra shows "0.0, 0.0".
 */
package com.sk.weichat.ui.map;

import android.os.Bundle;
import android.widget.TextView;

import com.sk.weichat.ui.base.BaseActivity;

/**
 * The map is a renderer that is not part of this program: this screen shows the coordinates that
 * it is given.
 */
public class MapActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getDoubleExtra("latitude", 0) + ", " + getIntent().getDoubleExtra("longitude", 0));
        setContentView(text);
    }
}
