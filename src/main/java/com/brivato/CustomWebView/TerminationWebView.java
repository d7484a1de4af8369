/*
 * WebView subclass that holds the termination URL the client compares finished loads against. At
 * construction it installs TerminationWebViewClient and a default WebChromeClient, and it enables
 * JavaScript so the client can read the page DOM.
 */
package com.brivato.CustomWebView;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TerminationWebView extends WebView {
    private String terminationUrl;
    private boolean hideOnTerminationUrlLoad;

    public TerminationWebView(final Context context) {
        super(context);
        this.setWebViewClient(new TerminationWebViewClient());
        this.setWebChromeClient(new WebChromeClient());
        this.getSettings().setJavaScriptEnabled(true);
    }

    public String getTerminationUrlString() {
        return this.terminationUrl;
    }

    public void setShouldHideOnTerminationUrlLoad(boolean hide) {
        this.hideOnTerminationUrlLoad = hide;
    }

    public void setTerminationUrlString(String terminationUrl) {
        this.terminationUrl = terminationUrl;
    }

}
