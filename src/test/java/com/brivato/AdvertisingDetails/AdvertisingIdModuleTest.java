/*
 * Reads the advertising id through the native module's callback, which receives the id first and a
 * message second. Without Play services the id is null and a message is given. After
 * installPlayServices an id comes back with no message, and a second call returns the same id.
 */
package com.brivato.AdvertisingDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brivato.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdModuleTest {
    private final AdvertisingIdModule module = new ReactHost().module("AdvertisingIdModule");

    private Object[] advertisingId() {
        // The callback writes into this one-slot array so the lambda can hand its arguments back;
        // this only works if the callback fires before getAdvertisingId returns.
        Object[][] received = new Object[1][];
        module.getAdvertisingId(args -> received[0] = args);
        return received[0];
    }

    @Test
    public void theIdWithPlayServicesAndAMessageWithout() {
        Object[] without = advertisingId();
        assertNull(without[0]);
        assertNotNull(without[1]);

        ReactHost.installPlayServices();
        Object[] first = advertisingId();
        assertNotNull(first[0]);
        assertNull(first[1]);
        assertEquals(first[0], advertisingId()[0]);
    }
}
