/*
 * Lets JavaScript perform an HTTP request through OkHttp and get back the status code, body,
 * headers and joined cookies as a map. call reads the options map, builds a fresh client and
 * request, and enqueues the request. The OkHttp callback then passes accepted responses to
 * successResponse, which collects them into the map that call resolves with. Invalid URLs, network
 * errors and rejected statuses reject the promise with code Native_Api_Error.
 */
package com.brivato.nativeApiClient;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import common.AppLogger;

import utils.MapConverter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class RNNativeApiClientModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    /**
     * Instantiates a new Rn native api client module.
     *
     * @param reactContext the react context
     */
    public RNNativeApiClientModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Joins Set-Cookie values with "; " in the order received. For example, ["a=1", "b=2"] becomes
     * "a=1; b=2". An empty list gives "", and a single entry comes back unchanged.
     */
    private String buildCookieHeader(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        boolean firstOne = true;
        for (String cookie : cookies) {
            if (firstOne) {
                firstOne = false;
            } else {
                sb.append("; ");
            }
            sb.append(cookie);
        }

        return sb.toString();
    }

    @Override
    public String getName() {
        return "RNNativeApiClient";
    }

    /**
     * Call.
     *
     * @param url          the url
     * @param readableMap  the readable map
     * @param promise      the promise
     */
    @ReactMethod
    public void call(String url, ReadableMap readableMap, Promise promise) {
        // Options read from the map: method defaults to Get, followRedirects to true and debug to
        // false. body and headers are optional, and each value is cast to its expected type.
        HashMap props = MapConverter.toMap(readableMap);
        String method = (String) props.get("method");
        method = method != null ? method : "Get";
        String body = (String) props.get("body");
        Boolean followRedirects = (Boolean) props.get("followRedirects");
        followRedirects = followRedirects != null ? followRedirects : true;
        Boolean debug = (Boolean) props.get("debug");
        debug = debug != null ? debug : false;

        if (debug) {
            AppLogger.debug(getName(), "RNNativeApiClient : Url --> " + url);
        }
        if (debug) {
            AppLogger.debug(getName(), "RNNativeApiClient : Readable Map --> " + readableMap.toString());
        }
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // With redirects turned off for both plain and TLS hops, a 3xx reaches onResponse
        // unchanged, where 301, 302 and 303 are accepted as results.
        if (!followRedirects) {
            httpClientBuilder.followRedirects(false);
            httpClientBuilder.followSslRedirects(false);
        }
        if (debug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs only the request and response lines, not headers or bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            httpClientBuilder.addInterceptor(loggingInterceptor);
        }
        OkHttpClient httpClient = httpClientBuilder.build();
        Request.Builder builder = new Request.Builder();

        String content_type = null;
        // Every header is added to the request. A Content-Type header, matched case-insensitively,
        // is also remembered so it can type the body. Header values are cast to String.
        if (props.get("headers") != null) {
            HashMap headerData = (HashMap) props.get("headers");
            Iterator<String> headerNames = null;
            if (headerData != null) {
                headerNames = headerData.keySet().iterator();
            }
            while (headerNames != null && headerNames.hasNext()) {
                String headerName = headerNames.next();
                String headerValue = (String) headerData.get(headerName);
                builder.addHeader(headerName, headerValue);
                if (headerName.equalsIgnoreCase("Content-Type")) {
                    content_type = headerValue;
                }
            }
        }

        // Without a Content-Type header the body is sent as application/json; with no body,
        // requestBody stays null.
        content_type = content_type != null ? content_type : "application/json";
        RequestBody requestBody = body != null ? RequestBody.create(MediaType.parse(content_type), body) : null;
        // Only Get and Post are configured. Any other method leaves Request.Builder at its GET
        // default, and the body is not attached.
        if (method.equalsIgnoreCase("Get")) {
            builder.get();
        }
        try {
            if (method.equalsIgnoreCase("Post")) {
                // OkHttp throws NullPointerException when POST is given a null body. That throw
                // rejects the promise here, before anything is enqueued.
                builder.post(requestBody);
            }
            // url throws IllegalArgumentException for a malformed or non-HTTP URL; the catch
            // rejects and returns, so no call is enqueued.
            builder.url(url);
        } catch (IllegalArgumentException | NullPointerException e) {
            promise.reject("Native_Api_Error", e);
            return;
        }
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        // enqueue runs the request on OkHttp's dispatcher threads, so the callbacks below settle
        // the promise off the calling thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.warning(getName(), "Error doing Native Network Api Reques --> ");
                e.printStackTrace();
                promise.reject("Native_Api_Error", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Accepted statuses are any 2xx plus 301, 302 and 303. Anything else, such as
                    // 404 or 307, closes the response and throws, and the catch turns that into a
                    // rejection carrying the response description.
                    if ((response.code() == HttpURLConnection.HTTP_MOVED_PERM)
                            || (response.code() == HttpURLConnection.HTTP_MOVED_TEMP)
                            || (response.code() == HttpURLConnection.HTTP_SEE_OTHER)
                            || (response.isSuccessful())) {
                        promise.resolve(successResponse(response, promise));
                    } else {
                        // Closing first releases the connection, since the body is never read on
                        // this path.
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                } catch (Exception e) {
                    AppLogger.warning(getName(), "Error doing Native Network Api Reques --> ");
                    e.printStackTrace();
                    promise.reject("Native_Api_Error", e);
                }
            }
        });
    }

    /**
     * Success response.
     *
     * @param response the response
     * @param promise  the promise
     * @return the writable map
     */
    public WritableMap successResponse(Response response, Promise promise) {
        WritableMap returnParams = new WritableNativeMap();
        try {
            WritableMap headerMap = new WritableNativeMap();
            // toMultimap keys headers by lowercase name, so this lookup finds Set-Cookie whatever
            // its casing on the wire.
            List<String> cookieList = response.headers().toMultimap().get("set-cookie");
            String cookieString = cookieList != null ? buildCookieHeader(cookieList) : "";
            // Only the number of cookies is logged, never their values
            AppLogger.debug(this.getName(), "Cookies received --->" + (cookieList != null ? cookieList.size() : 0));
            Headers responseHeaders = response.headers();
            // get returns the last value of a repeated header, so multi-valued headers keep one
            // value here. Cookies stay whole through the joined string stored below.
            for (String name : responseHeaders.names()) {
                headerMap.putString(name, responseHeaders.get(name));
            }
            headerMap.putString("set-cookie", cookieString);
            ResponseBody okHttpResponseBody = response.body();
            // string reads the whole body into memory and closes it, so the body can be read only
            // once.
            String body = okHttpResponseBody != null ? okHttpResponseBody.string() : "";
            returnParams.putInt("code", response.code());
            returnParams.putString("body", body);
            returnParams.putMap("headers", headerMap);
            returnParams.putString("cookies", cookieString);
        } catch (Exception e) {
            promise.reject("Native_Api_Error", e);
        }
        return returnParams;
    }
}
