/*
 * Shows the "title" extra and loads "link" in a WebView with JavaScript enabled. The back key
 * steps through the page history before closing the screen.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belroria.roadleader.R;

/**
 * 原文链接：标题栏显示 extra "title"，网页打开 extra "link"
 */
public class OriginalLinkActivity extends BaseActivity {

    private WebView vWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_link);
        ((TextView) findViewById(R.id.originalLink_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.originalLink_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vWebView = (WebView) findViewById(R.id.originalLink_webView);
        vWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, tapped links load inside this WebView instead of being handed
        // to another app.
        vWebView.setWebViewClient(new WebViewClient());
        String link = getIntent().getStringExtra("link");
        // A missing or empty link leaves the page blank while the title still shows.
        if (!TextUtils.isEmpty(link)) {
            vWebView.loadUrl(link);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes back one page while there is history; the toolbar back button
        // always closes the screen.
        if (vWebView.canGoBack()) {
            vWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
