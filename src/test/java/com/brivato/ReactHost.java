/*
 * Test support shared by the native module tests. It holds one ReactApplicationContext over the
 * running application and looks up a module by its getName among those the app's first package
 * creates for that context. It can also add a Play services package to the package manager, and it
 * offers a Promise that records its outcome and lets a caller wait on it.
 */
package com.brivato;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Does React Native's part in tests: takes the modules from the app's package and settles promises. */
public final class ReactHost {
    public final ReactApplicationContext context = new ReactApplicationContext(MainApplication.getInstance());

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // Only the first package is searched; a name not found there throws
        // IllegalArgumentException carrying the name.
        for (NativeModule module : MainApplication.getInstance().getPackages().get(0).createNativeModules(context)) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Installs Google Play services on the device, as a device would have it. */
    public static void installPlayServices() {
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        // Only the package name is set on the record before it is installed.
        gms.packageName = "com.google.android.gms";
        org.robolectric.Shadows.shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(gms);
    }

    /** A promise that records how it was settled. */
    public static final class RecordingPromise implements Promise {
        /**
         * Opens on the first settle; a later settle overwrites the fields but leaves the count at
         * zero.
         */
        private final CountDownLatch settled = new CountDownLatch(1);
        public volatile Object value;
        public volatile String code;
        public volatile Throwable error;

        public RecordingPromise await() throws InterruptedException {
            // Waits at most 10 seconds and returns either way, so after a timeout the fields may
            // still be unset.
            settled.await(10, TimeUnit.SECONDS);
            return this;
        }

        public boolean isSettled() {
            return settled.getCount() == 0;
        }

        /**
         * The value is written before countDown, so a thread released by await reads it.
         */
        @Override public void resolve(Object value) { this.value = value; settled.countDown(); }
        /**
         * The shorter reject forms go through the three-argument one, which keeps the code and
         * throwable and drops the message; reject with only a throwable leaves the code null.
         */
        @Override public void reject(String code, Throwable throwable) { reject(code, null, throwable); }
        @Override public void reject(Throwable throwable) { reject(null, null, throwable); }
        @Override public void reject(String code, String message, Throwable throwable) {
            this.code = code;
            this.error = throwable;
            settled.countDown();
        }
    }
}
