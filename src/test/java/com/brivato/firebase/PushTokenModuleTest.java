/*
 * Checks that getFCMToken rejects with code "fcm" until ReactHost.installPlayServices runs, and
 * afterwards resolves a non-empty string that is the same on a second request. The order of the
 * two halves matters, because the rejection is only expected while Play Services are absent.
 */
package com.brivato.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivato.ReactHost;
import com.brivato.ReactHost.RecordingPromise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTokenModuleTest {
    private final PushTokenModule module = new ReactHost().module("PushTokenModule");

    /**
     * Idles the Robolectric main looper after the call, so work that getFCMToken posts there runs
     * before the caller reads code or value.
     */
    private RecordingPromise token() {
        RecordingPromise promise = new RecordingPromise();
        module.getFCMToken(promise);
        ShadowLooper.idleMainLooper();
        return promise;
    }

    @Test
    public void resolvesTheTokenWithPlayServicesAndRejectsWithout() {
        assertEquals("fcm", token().code);

        ReactHost.installPlayServices();
        RecordingPromise promise = token();
        assertTrue(((String) promise.value).length() > 0);
        assertEquals(promise.value, token().value);
    }
}
