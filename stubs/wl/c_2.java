/*
 * Stand-in for the push SDK's notification click listener (outside code, not served). An app
 * registers one listener; the SDK hands it every click it delivers. i() is the click callback,
 * whose default handling opens the app's launch screen; d() gives the intent flags of a click.
 */
package wl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import zj.a_2;

public class c_2 {
    private static c_2 listener;

    private final a_2 config;

    public c_2(a_2 config) {
        this.config = config;
    }

    /** Registers the app's click listener. */
    public static void setListener(c_2 clickListener) {
        listener = clickListener;
    }

    /** The registered click listener, or null before the app registers one. */
    public static c_2 getListener() {
        return listener;
    }

    /** Delivers a notification click to the registered listener. */
    public static boolean onNotificationClick(Activity activity, Bundle payload) {
        return listener != null && listener.i(activity, payload);
    }

    public boolean i(Activity activity, Bundle payload) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            return false;
        }
        launch.putExtras(payload);
        launch.addFlags(d(payload));
        activity.startActivity(launch);
        return true;
    }

    public int d(Bundle payload) {
        return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }
}
