/* Stand-in for the messaging SDK's JSON helper (outside code, not served): the text of a JSON object. */
package rn;

import org.json.JSONObject;

public final class g_2 {
    private g_2() {
    }

    public static String a(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
