/*
 * Tests the native HTTP bridge against a local MockWebServer. call(url, options, promise) sends
 * the request that options describe (method, body, headers, debug, followRedirects) and resolves a
 * map of code, body, headers and cookies. Each test queues its responses first, calls through the
 * helper, and then inspects what the server received. A 404, a POST without a body and a relative
 * URL are expected to reject with Native_Api_Error.
 */
package com.brivato.nativeApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivato.ReactHost;
import com.brivato.ReactHost.RecordingPromise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RNNativeApiClientModuleTest {
    private final MockWebServer server = new MockWebServer();
    private final RNNativeApiClientModule module = new ReactHost().module("RNNativeApiClient");

    @After
    public void tearDown() throws Exception {
        // Shuts down the server of this test instance after each test.
        server.shutdown();
    }

    /**
     * Every call targets /api on the mock server and waits on the promise, so any response must be
     * queued before this helper runs.
     */
    private RecordingPromise call(WritableMap options) throws Exception {
        RecordingPromise promise = new RecordingPromise();
        module.call(server.url("/api").toString(), options, promise);
        return promise.await();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getResolvesCodeBodyHeadersAndCookies() throws Exception {
        // The two Set-Cookie headers are expected to be joined with "; " both in cookies and in
        // the headers map. There the key is lower-case set-cookie, while X-Shop keeps its case.
        server.enqueue(new MockResponse().setBody("hello").addHeader("X-Shop", "hc")
                .addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2"));
        WritableMap headers = new WritableNativeMap();
        headers.putString("Authorization", "Bearer t");
        WritableMap options = new WritableNativeMap();
        options.putMap("headers", headers);

        Map<String, Object> result = ((WritableMap) call(options).value).toHashMap();

        // takeRequest returns the first request the server recorded, which here is the one sent by
        // call.
        assertEquals("Bearer t", server.takeRequest().getHeader("Authorization"));
        assertEquals(200, result.get("code"));
        assertEquals("hello", result.get("body"));
        assertEquals("a=1; b=2", result.get("cookies"));
        Map<String, Object> resultHeaders = (Map<String, Object>) result.get("headers");
        assertEquals("hc", resultHeaders.get("X-Shop"));
        assertEquals("a=1; b=2", resultHeaders.get("set-cookie"));
    }

    @Test
    public void postSendsTheBodyWithTheGivenContentType() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        WritableMap headers = new WritableNativeMap();
        headers.putString("content-type", "text/plain");
        WritableMap options = new WritableNativeMap();
        options.putString("method", "POST");
        options.putString("body", "q=sofa");
        options.putMap("headers", headers);
        options.putBoolean("debug", true);

        call(options);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("q=sofa", request.getBody().readUtf8());
        // OkHttp adds charset=utf-8 to a text/plain media type without a charset when the body
        // comes from a String, which is why the expected header differs from the one passed in.
        assertEquals("text/plain; charset=utf-8", request.getHeader("Content-Type"));
    }

    @Test
    public void redirectsResolveAsTheyAreWhenNotFollowedAndErrorsReject() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/elsewhere"));
        WritableMap options = new WritableNativeMap();
        options.putBoolean("followRedirects", false);
        // With followRedirects false the 302 itself resolves. Following it would request
        // /elsewhere, for which no response is queued.
        assertEquals(302, ((WritableMap) call(options).value).toHashMap().get("code"));

        server.enqueue(new MockResponse().setResponseCode(404));
        RecordingPromise promise = call(new WritableNativeMap());
        // A 404 rejects, so value stays null and the rejection code is set.
        assertNull(promise.value);
        assertEquals("Native_Api_Error", promise.code);

        WritableMap post = new WritableNativeMap();
        post.putString("method", "POST");
        // No response is queued for this POST without a body, so the expected rejection must come
        // from the client side before any reply is needed.
        assertEquals("Native_Api_Error", call(post).code);
        RecordingPromise relative = new RecordingPromise();
        // The module is expected to reject a relative URL with the same code, not throw from call.
        module.call("/api", new WritableNativeMap(), relative);
        assertEquals("Native_Api_Error", relative.await().code);
    }
}
