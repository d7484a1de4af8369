/*
 * Stand-in for Google Tag Manager's TagManager. No Tag Manager server is reached here: with Google
 * Play services on the device, loading opens the app's default container (the raw JSON resource
 * given) when it is the container asked for; anything else gives an unsuccessful status.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TagManager {
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        boolean opened = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == GoogleApiAvailability.SUCCESS
                && defaultContainerResourceId != -1
                && containerId.equals(defaultContainerId(defaultContainerResourceId));
        return new PendingResult<>(new ContainerHolder(opened ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR));
    }

    private String defaultContainerId(int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            return new JSONObject(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8)).optString("containerId");
        } catch (Exception e) {
            return null;
        }
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
