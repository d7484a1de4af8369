/*
 * Exposes the inbox store behind InboxHelper as JSON and accepts messages from JSON, reaching the
 * store through the MainApplication singleton. getMessages walks every stored message and copies
 * chosen payload keys into a JSONObject under new names. getUnreadCount returns the store's
 * unclicked count as an int. insertMessage builds an InboxMessage from underscore-prefixed keys
 * and records it as a clicked message.
 */
package app.moengage;

import android.text.format.DateFormat;

import com.brivato.MainApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import app.inbox.InboxHelper;

import inboxmodel.InboxMessage;
import inboxmodel.TextContent;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rn.g_2;

public class MoEngageInboxHelper {

    public static void setLoggingEnabled(boolean enableLogging) {

    }

    private static String formatDate(long millis) {
        // The calendar is created with Locale.ENGLISH. The pattern gives a two-digit day, an
        // abbreviated month name and a four-digit year, separated by spaces.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(millis);
        return DateFormat.format("dd MMM yyyy", cal).toString();
    }

    public static JSONArray getMessages() {
        List<InboxMessage> messages = InboxHelper.getInstance().fetchAllMessages(MainApplication.getInstance()).getMessages();
        ListIterator<InboxMessage> iterator = messages.listIterator();
        JSONArray jsArray = new JSONArray();
        while (iterator.hasNext()) {
            InboxMessage message = iterator.next();
            // Each payload is logged through g_2.a before it is converted.
            Logger.getInstance().log("Moengage", "MESSAGES " + g_2.a(message.getPayload()));
            JSONObject jsonObject = new JSONObject();
            // Any exception here is swallowed, and the object is still appended below. An entry
            // can therefore lack every key after the put that failed.
            try {
                if (message.getPayload().has("gcm_campaign_id")) {
                    jsonObject.put("campaignID", message.getPayload().getString("gcm_campaign_id"));
                }
                // Appending an empty string stores the id as a string, so callers get "42" rather
                // than 42.
                jsonObject.put("id", message.getId() + "");
                // Clicked messages are reported as read; there is no separate read state.
                jsonObject.put("read", message.isClicked());
                if (message.getPayload().has("gcm_title")) {
                    jsonObject.put("heading", message.getPayload().getString("gcm_title"));
                }
                if (message.getPayload().has("gcm_alert")) {
                    jsonObject.put("description", message.getPayload().getString("gcm_alert"));
                }
                if (message.getPayload().has("gcm_webUrl")) {
                    jsonObject.put("deepLinkUrl", message.getPayload().getString("gcm_webUrl"));
                }
                if (message.getPayload().has("MOE_MSG_RECEIVED_TIME")) {
                    // The received time is read as epoch milliseconds and stored as formatted
                    // text.
                    jsonObject.put("date", formatDate(message.getPayload().getLong("MOE_MSG_RECEIVED_TIME")));
                }
                if (message.getPayload().has("gcm_image_url")) {
                    jsonObject.put("imageURL", message.getPayload().getString("gcm_image_url"));
                }
                // The full payload is also nested under additionalData, so callers can read keys
                // not copied above.
                jsonObject.put("additionalData", message.getPayload());

            } catch (Exception e) {

            }
            jsArray.put(jsonObject);
        }
        return jsArray;
    }

    public static int getUnreadCount() {
        // The count is cast to int before returning.
        return (int) InboxHelper.getInstance().getUnClickedMessagesCount(MainApplication.getInstance().getApplicationContext()).getUnClickedCount();
    }



    public static void insertMessage(JSONObject messageObj) {
        InboxMessage messageToTrack = null;
        try {
            // The keys _id, _campaignID, _heading, _description and _date are required. If one is
            // missing, JSONException is printed and nothing is tracked. A non-numeric _id throws
            // NumberFormatException, which is not caught here and reaches the caller.
            messageToTrack = new InboxMessage(Long.parseLong(messageObj.getString("_id")),
                    messageObj.getString("_campaignID"),
                    new TextContent(
                            messageObj.getString("_heading"),
                            messageObj.getString("_description"),
                            ""),
                    new ArrayList<>(),
                    true,
                    "",
                    messageObj.getString("_date"),
                    "",
                    null,new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null here means parsing failed above, so tracking is skipped.
        if (messageToTrack != null) {
            InboxHelper.getInstance().trackClickedMessage(MainApplication.getInstance(),messageToTrack);
        }
    }
}
