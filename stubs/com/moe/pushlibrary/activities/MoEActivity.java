/* Stand-in for the push SDK's rich landing screen (outside code, not served): shows the gcm_webUrl page in a web view. */
package com.moe.pushlibrary.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MoEActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("gcm_webUrl"));
    }
}
