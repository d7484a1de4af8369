/*
 * Handles taps on push notification actions. Payloads flagged as the default action go to the
 * inherited i. All others are turned into an Intent built from the NavigationAction parcelable and
 * started from the given activity. The constructor passes super an a_2 built from the
 * moengage_app_id string resource, read through the application singleton's context.
 */
package app.moengage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivato.MainApplication;
import com.moe.pushlibrary.activities.MoEActivity;
import com.moengage.pushbase.model.action.NavigationAction;

import logging.Logger;

import wl.c_2;

import zj.a_2;

public class MoEngageActionHandler extends c_2 {

    public MoEngageActionHandler() {
        super(new a_2(MainApplication.getInstance().getApplicationContext().getResources().getString(com.landmarkgroup.homecentrestores.R.string.moengage_app_id)));
    }

    /**
     * The custom path always returns true, even when no intent was built or started.
     */
    @Override
    public boolean i(Activity activity, Bundle payload) {
        // Bundle.getBoolean returns false for a missing key, so a payload without the flag takes
        // the custom path.
        if (payload.getBoolean("moe_isDefaultAction")) {
            return super.i(activity, payload);
        } else {
            // We are handling here specifically
            handleActionClick(activity, payload);
        }
        // custom action is handled. No need to pass it to base class.
        return true;
    }


    /**
     * Any exception thrown while building or starting the intent is caught and logged, so a bad
     * payload never reaches the caller.
     */
    private void handleActionClick(Activity activity, Bundle payload) {
        try {
            Context context = activity.getApplicationContext();
            Intent intent = null;
            NavigationAction moeActionNav = payload.getParcelable("moe_navAction");
            if (moeActionNav == null) {
                return;
            }
            // The value of c is matched against three literal strings, and each branch uses d
            // differently. A null c throws NullPointerException here, which is caught and logged.
            switch (moeActionNav.c) {
                case "screenName": {
                    // An unknown class name throws ClassNotFoundException, which is logged, and
                    // nothing is launched.
                    Class<?> klass = Class.forName(moeActionNav.d);
                    intent = new Intent(context, klass);
                    break;
                }
                case "deepLink": {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moeActionNav.d));
                    break;
                }
                case "richLanding": {
                    // This branch builds its intent from the activity; the other two use the
                    // application context or none.
                    intent = new Intent(activity, MoEActivity.class);
                    intent.putExtra("gcm_webUrl", moeActionNav.d);
                    break;
                }
            }

            // Any value of c other than the three cases leaves intent null.
            if (intent == null) {
                return;
            }
            if (moeActionNav.e != null && !moeActionNav.e.isEmpty()) {
                intent.putExtras(moeActionNav.e);
            }
            // The flags returned by the inherited d for this payload are added just before launch.
            intent.addFlags(d(payload));
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.getInstance().log("handleActionButtonN :", e.toString());
        }
    }



}
