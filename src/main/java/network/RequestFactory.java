package network;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the requests of the native API client and makes their calls.
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    public static Request create(Request.Builder builder) {
        return builder.build();
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
