package com.brivato.CustomWebView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.util.Pair;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicReference;

public class TerminationWebViewClient extends WebViewClient {

    /**
     * Load events go to the view's own React tag. The cast to ReactContext holds because
     * RNTWebViewManager builds views with a ThemedReactContext.
     */
    private void sendLoadEvent(WebView view, boolean loading){
        TerminationWebView terminationView = (TerminationWebView) view;
        ReactContext reactContext = (ReactContext) terminationView.getContext();

        WritableMap event = Arguments.createMap();

        event.putDouble("target", terminationView.getId());
        event.putBoolean("loading",loading);

        // true maps to onLoadBegin and false to onLoadingEnd; these names must match those
        // declared in RNTWebViewManager.
        String eventName = loading ? "onLoadBegin" : "onLoadingEnd";

        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(terminationView.getId(), eventName, event);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A null URL emits nothing, not even the end event.
        if (url == null) {
            return;
        }
        // about:blank finishes send no end event, though onPageStarted sends a begin for them.
        if (!url.equals("about:blank")) {
            sendLoadEvent(view, false);
        }
        TerminationWebView terminationView = (TerminationWebView) view;
        if (terminationView.getTerminationUrlString() != null && url.contains(terminationView.getTerminationUrlString())) {
            // onLoadBegin is sent right after the end event, so the last load event JS sees for a
            // termination page is a begin.
            sendLoadEvent(view, true);
            view.evaluateJavascript(
                    "document.documentElement.innerHTML",
                    new ValueCallback<String>() {
                        // Sends the unwrapped HTML to the same view tag as the load events.
                        private void sendTerminationDetails(String details) {
                            ReactContext reactContext = (ReactContext) terminationView.getContext();

                            WritableMap event = Arguments.createMap();

                            event.putDouble("target", view.getId());
                            event.putString("details",details);

                            reactContext
                                    .getJSModule(RCTEventEmitter.class)
                                    .receiveEvent(view.getId(), "onTerminationUrlDidFinishLoad", event);
                        }

                        @Override
                        public void onReceiveValue(String result) {
                            // evaluateJavascript returns the value JSON-encoded, e.g. the HTML
                            // wrapped in quotes with escapes. JsonReader unwraps it, and lenient
                            // mode lets it accept a bare top-level string.
                            JsonReader reader = new JsonReader(new StringReader(result));
                            reader.setLenient(true);
                            try {
                                // A non-string result, such as JSON null, is dropped without an
                                // event.
                                if(reader.peek() == JsonToken.STRING) {
                                    String domString = reader.nextString();

                                    if (domString != null) {
                                        sendTerminationDetails(domString);
                                    }
                                }
                            } catch (IOException e) {
                                // An unreadable result is dropped silently.
                            } finally {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        TerminationWebView terminationView = (TerminationWebView) view;
        // The empty default makes a missing termination URL match nothing; without the
        // empty-string check below, url.contains("") would be true for every URL.
        String terminationUrl = "";
        if (terminationView != null && terminationView.getTerminationUrlString() != null) {
            terminationUrl = terminationView.getTerminationUrlString();
        }
        // A begin event is sent only for about:blank or a termination page; ordinary navigations
        // emit no begin.
        if (url.equals("about:blank") || (!terminationUrl.equals("") && url.contains(terminationUrl))) {
            sendLoadEvent(view, true);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url != null && url.startsWith("intent://")) {
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);
            try {
                Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                if(intent != null) {
                    // An intent with no target package is consumed: true blocks the load and
                    // nothing is launched.
                    if (intent.getPackage() == null) {
                        return true;
                    }
                    // Adding BROWSABLE, clearing component and selector, and stripping the
                    // URI-grant flags limit the launch to browsable activities of the named
                    // package, with no URI permissions passed on.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        // The fallback comes from the URI's S.browser_fallback_url extra, which
                        // Intent.parseUri turns into a string extra; if it is absent, nothing
                        // opens.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                            fallbackIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            view.getContext().startActivity(fallbackIntent);
                        }
                    }
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean shouldOverrideRequest = false;

        // Wait for a decision to be recorded on a newly registered lock.
        Pair<Integer, AtomicReference<UrlLoadingLocks.OverrideLock.Decision>> lock = UrlLoadingLocks.shouldOverrideLock.newLock();
        int lockIdentifier = lock.first;
        AtomicReference<UrlLoadingLocks.OverrideLock.Decision> lockObject = lock.second;
        // wait(250) releases the monitor while sleeping and returns early if notified. The loop
        // rechecks the value because wakeups can be spurious.
        synchronized (lockObject) {
            try {
                long startingTime = SystemClock.elapsedRealtime();
                while (lockObject.get() == UrlLoadingLocks.OverrideLock.Decision.UNDECIDED) {
                    // Example: the first wait usually ends just past 250 ms elapsed, so this check
                    // exits; waking at exactly 250 costs one more wait.
                    if (SystemClock.elapsedRealtime() - startingTime > 250) {
                        // No decision within 250 ms: let the WebView load the URL.
                        UrlLoadingLocks.shouldOverrideLock.removeLock(lockIdentifier);
                        return false;
                    }
                    lockObject.wait(250);
                }
                shouldOverrideRequest = lockObject.get() == UrlLoadingLocks.OverrideLock.Decision.SHOULD_OVERRIDE;
            } catch (InterruptedException e) {
                UrlLoadingLocks.shouldOverrideLock.removeLock(lockIdentifier);
                return false;
            }
        }
        // The lock is removed on every exit path so that entries do not accumulate.
        UrlLoadingLocks.shouldOverrideLock.removeLock(lockIdentifier);
        return shouldOverrideRequest;
    }
}
