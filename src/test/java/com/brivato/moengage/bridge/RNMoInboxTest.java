/*
 * Tests the inbox bridge against a messages table filled directly through DatabaseManager. setUp
 * inserts three rows: one with a full JSON payload, one already clicked and one with only a title.
 * getNotificationList turns each payload into the keys JavaScript reads. getUnReadCount is
 * expected to give 2, matching the two rows with clicked 0, and markAsRead lowers that count to 1
 * a little later. The last test covers the install type preference, the notification status and
 * events sent through the device event emitter registered on host.context.
 */
package com.brivato.moengage.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.brivato.MainApplication;
import com.brivato.ReactHost;
import com.brivato.ReactHost.RecordingPromise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.database.DatabaseHelper;
import app.database.DatabaseManager;
import registry.SdkRegistry;

@RunWith(RobolectricTestRunner.class)
public class RNMoInboxTest {
    /**
     * Kept as a field so the events test can register its emitter on host.context.
     */
    private final ReactHost host = new ReactHost();
    private RNMoInbox module;
    private long firstId;

    /**
     * The campaign id comes from the time, so each row gets a distinct one ("c3", "c2", "c1"). The
     * return value is the row id from insert, which the tests compare with the id field of the
     * list and pass to markAsRead.
     */
    private long store(DatabaseManager database, String payload, int clicked, long time) {
        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.COLUMN_CAMPAIGN_ID, "c" + time);
        row.put(DatabaseHelper.COLUMN_MESSAGE, payload);
        row.put(DatabaseHelper.COLUMN_CLICKED, clicked);
        row.put(DatabaseHelper.COLUMN_RECEIVED_TIME, time);
        return database.insert(DatabaseHelper.TABLE_MESSAGES, row);
    }

    @Before
    public void setUp() {
        DatabaseManager database = new DatabaseManager(MainApplication.getInstance(), SdkRegistry.defaultSdkInstance());
        // This row has the largest received time (3), and the list is expected to put it first,
        // ahead of time 2, so the expected order is newest first. Its expected date string matches
        // the MOE_MSG_RECEIVED_TIME value in the payload, not the column value of 3.
        firstId = store(database, "{\"gcm_campaign_id\":\"sale\",\"gcm_title\":\"Sale\",\"gcm_alert\":\"50% off\","
                + "\"gcm_webUrl\":\"hc://sale\",\"gcm_image_url\":\"https://img/sale.png\",\"MOE_MSG_RECEIVED_TIME\":1704448800000}", 0, 3);
        store(database, "{\"gcm_campaign_id\":\"new\",\"gcm_title\":\"New in\"}", 1, 2);
        store(database, "{\"gcm_title\":\"Hello\"}", 0, 1);
        module = host.module("RNMoInbox");
    }

    /**
     * getUnReadCount answers through a callback. The one-element array lets the lambda store the
     * count, and the helper reads it right after the call, so it relies on the callback running
     * before getUnReadCount returns.
     */
    private int unreadCount() {
        int[] count = new int[1];
        module.getUnReadCount(args -> count[0] = (Integer) args[0]);
        return count[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheMessagesAndCountsTheUnread() throws Exception {
        RecordingPromise promise = new RecordingPromise();
        module.getNotificationList("all", promise);
        ArrayList<Object> list = ((WritableArray) promise.await().value).toArrayList();

        assertEquals(3, list.size());
        Map<String, Object> sale = (Map<String, Object>) list.get(0);
        assertEquals("sale", sale.get("campaignID"));
        assertEquals(String.valueOf(firstId), sale.get("id"));
        assertEquals(false, sale.get("read"));
        assertEquals("Sale", sale.get("heading"));
        assertEquals("50% off", sale.get("description"));
        assertEquals("hc://sale", sale.get("deepLinkUrl"));
        assertEquals("05 Jan 2024", sale.get("date"));
        assertEquals("https://img/sale.png", sale.get("imageURL"));
        assertEquals("Sale", ((Map<String, Object>) sale.get("additionalData")).get("gcm_title"));
        Map<String, Object> newIn = (Map<String, Object>) list.get(1);
        assertEquals(true, newIn.get("read"));
        // The second payload has no gcm_image_url, and the expected map leaves imageURL out
        // entirely rather than holding null.
        assertFalse(newIn.containsKey("imageURL"));
        assertEquals(2, unreadCount());
    }

    @Test
    public void markAsReadMarksTheMessageClicked() throws Exception {
        RecordingPromise promise = new RecordingPromise();
        // The JSON carries the first row's id. The promise resolves with that id as a string, but
        // the unread count is polled for up to about 2 seconds (100 x 20 ms) until it drops from 2
        // to 1, so the row update may finish after the promise resolves.
        module.markAsRead("{\"_id\":\"" + firstId + "\",\"_campaignID\":\"sale\",\"_heading\":\"Sale\","
                + "\"_description\":\"50% off\",\"_date\":\"1704448800000\"}", promise);
        assertEquals(String.valueOf(firstId), promise.await().value);
        for (int i = 0; i < 100 && unreadCount() != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, unreadCount());

        RecordingPromise malformed = new RecordingPromise();
        // Malformed JSON must still settle the promise. The test does not check whether it
        // resolves or rejects.
        module.markAsRead("{not json", malformed);
        assertTrue(malformed.isSettled());
    }

    @Test
    public void installTypeNotificationStatusAndEvents() {
        RecordingPromise install = new RecordingPromise();
        // Passing true is expected to store UPDATE under install_type in the install_tracker
        // preferences.
        module.setUserInstallOrUpdate(true, install);
        assertTrue(install.isSettled());
        assertEquals("UPDATE", MainApplication.getInstance().getSharedPreferences("install_tracker", 0).getString("install_type", null));
        RecordingPromise status = new RecordingPromise();
        module.updateNotificationStatus(true, status);
        assertEquals(true, status.value);

        List<String> events = new ArrayList<>();
        // The lambda records the event name followed by the map's string form, so a map holding id
        // 7 yields inboxUpdated{id=7}. sendEvent is called statically, with no module instance.
        host.context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> events.add(name + data));
        WritableNativeMap params = new WritableNativeMap();
        params.putString("id", "7");
        RNMoInbox.sendEvent("inboxUpdated", params);
        assertEquals(List.of("inboxUpdated{id=7}"), events);
    }
}
