/*
 * Gives every screen the application's shared CoreManager, looked up once when the activity object
 * is constructed.
 */
package com.sk.weichat.ui.base;

import android.support.v7.app.AppCompatActivity;

import com.sk.weichat.MyApplication;

public class BaseActivity extends AppCompatActivity {
    protected CoreManager coreManager = MyApplication.getInstance().getCoreManager();
}
