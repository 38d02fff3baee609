/*
 * Keeps SDK state in SharedPreferences: a generated install UUID, the package name, whether the
 * push token reached the server, the time of the last rating prompt, and server configuration
 * values. The preferences are held through a weak reference that every accessor checks first. Once
 * the reference is cleared, writes are skipped and reads return defaults.
 */
package omz.elate.mobile.sdk.utils;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.UUID;

import omz.elate.mobile.sdk.models.Configuration;

@SuppressWarnings("unused")
public class PrefsUtils {

    WeakReference<SharedPreferences> mPrefsWeak;

    /**
     * Seeds the package name and UUID only when they are empty, so values stored earlier survive
     * new instances; the one-argument constructor seeds nothing.
     */
    public PrefsUtils(SharedPreferences prefs, String packageName) {
        mPrefsWeak = new WeakReference<>(prefs);
        if (getPackageName().isEmpty()) {
            setPackageName(packageName);
        }
        if (getUuid().isEmpty()) {
            setUuid();
        }
    }

    public PrefsUtils(SharedPreferences prefs) {
        mPrefsWeak = new WeakReference<>(prefs);
    }

    public void setKeyGcmTokenSentToServer(boolean gcmTokenSent) {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            mPrefsWeak.get().edit().putBoolean("gcmTokenSent", gcmTokenSent).apply();
        }
    }

    public boolean getKeyGcmTokenSentToServer() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            return mPrefsWeak.get().getBoolean("gcmTokenSent", false);
        }
        return false;
    }

    public String getUuid() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            return mPrefsWeak.get().getString("uuid", "");
        }
        return "";
    }

    /**
     * Saves the timestamp of the last rating ask dialog
     */
    public void setLastRatingShownTimestamp() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            mPrefsWeak.get().edit().putLong("timeOfLastRating", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Get timestamp of the last shown rating
     *
     * @return last rating timestamp, 0 if none was saved
     */
    public long getLastRatingShownTimestamp() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            return mPrefsWeak.get().getLong("timeOfLastRating", 0L);
        }
        // Without preferences this returns the current time, not the 0 returned when the key is
        // missing.
        return System.currentTimeMillis();
    }

    public String getPackageName() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            return mPrefsWeak.get().getString("packageName", "");
        }
        return "";
    }

    public void setUuid() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            // Each call stores a fresh random UUID over any existing one; the constructor calls it
            // only when none is stored.
            mPrefsWeak.get().edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
    }

    public void setPackageName(String packageName) {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            mPrefsWeak.get().edit().putString("packageName", packageName).apply();
        }
    }

    /**
     * Saves an new {@link Configuration} instance
     *
     * @param configuration {@link Configuration}
     */
    public void saveConfiguration(Configuration configuration) {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            // All seven values go through one editor and one apply, so they are committed
            // together.
            SharedPreferences.Editor editor = mPrefsWeak.get().edit();
            editor.putLong("timeDelay", configuration.getdelay());
            editor.putString("messageExternal", configuration.getExternalRateAppDialogText());
            editor.putString("messageInternal", configuration.getInternalRateAppDialogText());
            editor.putInt("status", configuration.getStatus());
            editor.putBoolean("isTraining", configuration.isTraining());
            editor.putString("trackingHost", configuration.getTrackingHost());
            editor.putLong("minTime", configuration.getMinTimeBetweenTwoRatings());
            editor.apply();
        }
    }

    /**
     * Returns the {@link Configuration} object
     *
     * @return {@link Configuration}
     */
    public Configuration getConfiguration() {
        if (WeakRefUtil.isActive(mPrefsWeak)) {
            // Builds the configuration directly from the preferences; returns null once the
            // reference has been cleared.
            return new Configuration(mPrefsWeak.get());
        }
        return null;
    }
}
