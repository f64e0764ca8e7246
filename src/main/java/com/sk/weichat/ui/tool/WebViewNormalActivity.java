/*
 * Shows a web page in a bare WebView. start packs the url and title into the intent, and onCreate
 * sets the title and loads the url.
 */
package com.sk.weichat.ui.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.sk.weichat.ui.base.BaseActivity;

public class WebViewNormalActivity extends BaseActivity {
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewNormalActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        // The WebView is created in code and is the whole content view; no layout file is
        // involved.
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
