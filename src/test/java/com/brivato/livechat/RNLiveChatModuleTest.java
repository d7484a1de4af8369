/*
 * Tests the live chat bridge. launchLiveChat resolves true and starts LmsLiveChatView with the
 * customer name as an extra. That screen's WebView loads a chat URL built from the props:
 * licenseId in the path, and groupId, name and email as query parameters. A props map that lacks
 * keys must throw NullPointerException and start no activity.
 */
package com.brivato.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivato.MainApplication;
import com.brivato.ReactHost;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNLiveChatModuleTest {
    private final RNLiveChatModule module = new ReactHost().module("RNLiveChat");

    @Test
    public void launchOpensTheChatOfTheLicenceAndGroupForTheCustomer() throws Exception {
        WritableNativeMap props = new WritableNativeMap();
        props.putString("licenseId", "1234");
        props.putString("groupId", "7");
        props.putString("name", "Ann Lee");
        props.putString("email", "ann@example.com");
        ReactHost.RecordingPromise promise = new ReactHost.RecordingPromise();
        module.launchLiveChat(props, promise);
        // The test reads value after await(), so the promise must have resolved with true before
        // the intent is inspected.
        assertEquals(true, promise.await().value);

        Intent intent = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals("Ann Lee", intent.getStringExtra(RNLiveChatModule.CUST_NAME));
        LmsLiveChatView screen = Robolectric.buildActivity(LmsLiveChatView.class, intent).setup().get();
        // The WebView is taken as the first child of the activity's content frame, so this check
        // depends on the screen adding it there as its first view.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/licence/1234/v2/open_chat.cgi", url.getPath());
        assertEquals("7", url.getQueryParameter("groups"));
        assertEquals("Ann Lee", url.getQueryParameter("name"));
        assertEquals("ann@example.com", url.getQueryParameter("email"));
    }

    @Test
    public void aMissingKeyThrowsBeforeAnythingStarts() {
        WritableNativeMap props = new WritableNativeMap();
        props.putString("licenseId", "1234");
        // Only licenseId is set, so reading another key fails. A null from getNextStartedActivity
        // then shows that the failure comes before any activity is started.
        assertThrows(NullPointerException.class, () -> module.launchLiveChat(props, new ReactHost.RecordingPromise()));
        assertNull(shadowOf(MainApplication.getInstance()).getNextStartedActivity());
    }
}
