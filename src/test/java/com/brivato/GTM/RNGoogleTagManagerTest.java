/*
 * Runs the Tag Manager native module with Play services installed and records what reaches its
 * data layer. Only the default container id opens, and only once. Push and pushEvent do nothing
 * until the container is open. The expected list after opening shows what each push call adds to
 * the data layer, in order.
 */
package com.brivato.GTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivato.MainApplication;
import com.brivato.ReactHost;
import com.brivato.ReactHost.RecordingPromise;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNGoogleTagManagerTest {
    private final ReactHost host = new ReactHost();
    private RNGoogleTagManager module;
    private List<Map<String, Object>> pushed;

    @Before
    public void setUp() {
        ReactHost.installPlayServices();
        module = host.module(RNGoogleTagManager.NAME);
        // The recorded data layer list is cleared so each test sees only its own pushes.
        pushed = TagManager.getInstance(MainApplication.getInstance()).getDataLayer().getPushed();
        pushed.clear();
    }

    /**
     * The promise is read without await, so initialize must settle it before returning.
     */
    private RecordingPromise initialize(RNGoogleTagManager manager, String id) {
        RecordingPromise promise = new RecordingPromise();
        manager.initialize(id, promise);
        return promise;
    }

    /**
     * Builds a map from alternating key and value arguments; HashMap keeps null values, which the
     * expected entries need.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void initializeOpensOnlyTheDefaultContainerAndOnlyOnce() {
        // Any id other than the default one is rejected with the open-failed code.
        assertEquals("E_OPEN_CONTAINER_FAILED", initialize(module, "GTM-OTHER").code);
        assertEquals(true, initialize(module, "GTM-HOMECENTRE").value);
        assertEquals("E_CONTAINER_ALREADY_OPEN", initialize(module, "GTM-HOMECENTRE").code);
    }

    @Test
    public void pushesNeedAContainer() {
        RecordingPromise before = new RecordingPromise();
        module.push("screen", "home", before);
        // Before the container opens, push rejects and pushEvent adds nothing.
        assertEquals("E_OPEN_CONTAINER_FAILED", before.code);
        WritableNativeMap event = new WritableNativeMap();
        event.putString("event", "view");
        module.pushEvent(event, false);
        assertEquals(0, pushed.size());

        initialize(module, "GTM-HOMECENTRE");
        RecordingPromise after = new RecordingPromise();
        module.push("screen", "home", after);
        assertEquals(true, after.value);
        event.putString("screen", "cart");
        module.pushEvent(event, true);
        WritableNativeMap data = new WritableNativeMap();
        data.putString("currency", "AED");
        module.pushEvent(data, false);
        WritableNativeMap noEvent = new WritableNativeMap();
        noEvent.putNull("event");
        module.pushEvent(noEvent, true);

        // Four calls after opening yield six maps: each pushEvent with the flag set is followed by
        // a copy whose event value is kept and whose other keys are null, while the flag-clear
        // call pushes its map as given.
        assertEquals(Arrays.asList(map("screen", "home"), map("event", "view", "screen", "cart"),
                map("event", "view", "screen", null), map("currency", "AED"), map("event", null), map("event", null)), pushed);
        // The map from the event-free data call has no event key at all, so pushEvent does not add
        // one.
        assertFalse(pushed.get(3).containsKey("event"));
    }
}
