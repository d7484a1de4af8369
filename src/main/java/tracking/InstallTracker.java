/*
 * Stores the latest install type in app-private preferences through one lazily created,
 * synchronized instance. Each trackInstall call overwrites the single stored value with the enum's
 * name.
 */
package tracking;

import android.content.Context;
import android.content.SharedPreferences;

import model.InstallType;

/**
 * Records whether this run of the app is a fresh install or an update.
 */
public final class InstallTracker {
    private static final String PREFERENCES = "install_tracker";
    private static final String KEY_INSTALL_TYPE = "install_type";
    private static InstallTracker instance;

    private final SharedPreferences preferences;

    private InstallTracker(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static synchronized InstallTracker getInstance(Context context) {
        if (instance == null) {
            instance = new InstallTracker(context);
        }
        return instance;
    }

    public void trackInstall(InstallType type) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putString(KEY_INSTALL_TYPE, type.name()).apply();
    }
}
