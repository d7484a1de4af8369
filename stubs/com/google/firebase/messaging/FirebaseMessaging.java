/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: with Google Play services on the
 * device the token is made once per install and kept; without, the token task fails as the real
 * one does.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** The messaging of the running application. */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != GoogleApiAvailability.SUCCESS) {
            source.setException(new IOException("SERVICE_NOT_AVAILABLE"));
            return source.getTask();
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        source.setResult(token);
        return source.getTask();
    }
}
