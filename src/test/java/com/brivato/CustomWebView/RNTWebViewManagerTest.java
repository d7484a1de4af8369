/*
 * Builds the first view manager of the app's first package, with an event emitter that records
 * each event, and drives the view's TerminationWebViewClient by hand. The tests cover how
 * setSource loads HTML against a base URL, which page callbacks raise load events, how a page
 * matching the termination URL reports its HTML through evaluated JavaScript, and how URL loading
 * blocks until the shadow system clock moves on.
 */
package com.brivato.CustomWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceRequest;

import com.brivato.MainApplication;
import com.brivato.ReactHost;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RNTWebViewManagerTest {
    private final List<String> events = new ArrayList<>();
    private RNTWebViewManager manager;
    private TerminationWebView view;
    private TerminationWebViewClient client;

    @Before
    public void setUp() {
        ReactHost host = new ReactHost();
        // Each event is recorded as its name, followed by a colon and the details string when the
        // event carries details.
        host.context.registerJSModule(RCTEventEmitter.class,
                (target, name, event) -> events.add(name + (event.hasKey("details") ? ":" + event.getString("details") : "")));
        // Relies on the first package listing this manager as its first view manager.
        manager = (RNTWebViewManager) MainApplication.getInstance().getPackages().get(0)
                .createViewManagers(host.context).get(0);
        view = manager.createViewInstance(new ThemedReactContext(host.context, MainApplication.getInstance()));
        client = (TerminationWebViewClient) shadowOf(view).getWebViewClient();
    }

    @Test
    public void sourceLoadsItsHtml() {
        WritableNativeMap source = new WritableNativeMap();
        source.putString("baseUrl", "https://shop.example/");
        manager.setSource(view, source);
        // A source with only a base URL and no html loads nothing.
        assertNull(shadowOf(view).getLastLoadDataWithBaseURL());

        source.putString("html", "<p>sofa</p>");
        manager.setSource(view, source);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("<p>sofa</p>", loaded.data);
        assertEquals("https://shop.example/", loaded.baseUrl);

        WritableNativeMap plain = new WritableNativeMap();
        plain.putString("html", "<p>lamp</p>");
        manager.setSource(view, plain);
        // Without a baseUrl the HTML is still loaded, with an empty base URL.
        assertEquals("", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void loadEventsAndTheTerminationPage() {
        client.onPageStarted(view, "https://shop.example/cart", null);
        // Before a termination URL is set, a page start raises no event.
        assertEquals(0, events.size());

        manager.setTerminationUrlString(view, "/done");
        client.onPageStarted(view, "https://shop.example/done?id=1", null);
        client.onPageFinished(view, "about:blank");
        client.onPageFinished(view, "https://shop.example/cart");
        client.onPageFinished(view, "https://shop.example/done?id=1");
        // The JavaScript result arrives as a JSON string literal; the recorded details show it
        // unquoted, with the escaped quotes restored.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<b>paid \\\"ok\\\"</b>\"");

        // Four callbacks produce five events, and the termination event only appears once the
        // evaluated JavaScript result is delivered.
        assertEquals(List.of("onLoadBegin", "onLoadingEnd", "onLoadingEnd", "onLoadBegin",
                "onTerminationUrlDidFinishLoad:<b>paid \"ok\"</b>"), events);
    }

    @Test
    public void urlLoadingWaitsForADecisionAndOnlyIntentLinksAreConsumed() throws Exception {
        AtomicReference<Boolean> override = new AtomicReference<>();
        // Runs the call on its own thread because it blocks; the cast null stands for the request.
        Thread webEngine = new Thread(() -> override.set(client.shouldOverrideUrlLoading(view, (WebResourceRequest) null)));
        webEngine.start();
        webEngine.join(300);
        assertNull(override.get());
        // The call stays blocked through 300 ms of real time and returns false only after the
        // shadow system clock moves on 300 ms, so its wait is measured on that clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        webEngine.join(5000);
        assertFalse(override.get());

        // An intent URL is consumed and returns true, yet no activity is started on the
        // application; an ordinary https URL is left to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=shop;end"));
        assertNull(shadowOf(MainApplication.getInstance()).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example/cart"));
    }
}
