package com.brivato.livechat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.landmarkgroup.homecentrestores.R;

/**
 * The live chat window for the licence and group that RNLiveChatModule hands over, opened in a
 * web view with the customer's name and email.
 */
public class LmsLiveChatView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        setContentView(webView);

        String chatUrl = Uri.parse(getString(R.string.live_chat_url,
                        Uri.encode(getIntent().getStringExtra(RNLiveChatModule.LIVE_CHAT_ID))))
                .buildUpon()
                .appendQueryParameter("groups", getIntent().getStringExtra(RNLiveChatModule.GROUP_ID))
                .appendQueryParameter("name", getIntent().getStringExtra(RNLiveChatModule.CUST_NAME))
                .appendQueryParameter("email", getIntent().getStringExtra(RNLiveChatModule.CUST_EMAIL))
                .build()
                .toString();
        webView.loadUrl(chatUrl);
    }
}
