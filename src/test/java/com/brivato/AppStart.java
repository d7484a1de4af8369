package com.brivato;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts the app under Robolectric (MainApplication, then MainActivity) and does React Native's
 * part: takes the modules from the app's package and calls some @ReactMethods as JavaScript would,
 * printing what comes back. README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final ReactHost host = new ReactHost();

    /** Calls the @ReactMethod of that name on the module of that name, as the bridge does. */
    private void callFromJs(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = host.module(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                System.out.println("JS -> " + moduleName + "." + methodName + Arrays.toString(Arrays.stream(args)
                        .map(arg -> arg instanceof Callback || arg instanceof Promise ? "<" + arg.getClass().getInterfaces()[0].getSimpleName() + ">" : arg)
                        .toArray()));
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private static Callback print(String what) {
        return args -> System.out.println("   <- " + what + " " + Arrays.toString(args));
    }

    @Test
    public void start() throws Exception {
        System.out.println("Started " + MainApplication.getInstance().getClass().getName() + " and "
                + Robolectric.buildActivity(MainActivity.class).setup().get().getClass().getName());

        callFromJs("RNBundleSwap", "resetBundleOnBadBackend", "ae", "en");
        callFromJs("RNBundleSwap", "getTerritories", print("territories"));

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"products\":3}").addHeader("Set-Cookie", "session=1"));
        ReactHost.RecordingPromise promise = new ReactHost.RecordingPromise();
        callFromJs("RNNativeApiClient", "call", server.url("/products").toString(), new WritableNativeMap(), promise);
        System.out.println("   <- " + promise.await().value);
        server.shutdown();
    }
}
