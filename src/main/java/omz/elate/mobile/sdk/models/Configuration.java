/*
 * Holds the rate-app and tracking settings. They are built either from a JSON response or from
 * values stored in SharedPreferences, and the two constructors use the same key names. For
 * minTime, the JSON value is read as days and the stored value as milliseconds.
 */
package omz.elate.mobile.sdk.models;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {

    private int mStatus;
    private long mdelay;
    private String mRateAppDialogInternalText = "";
    private String mRateAppDialogExternalText = "";
    private long mMinTimeBetweenTwoRatings;
    private long mTimestampLastRatingShown;
    private boolean mIsTraining;
    private String mTrackingHost;


    /**
     * If a key is missing, JSONException stops parsing there. Fields read before that key keep
     * their values and the rest keep their defaults. mTimestampLastRatingShown is never set here
     * and stays 0.
     */
    public Configuration(JSONObject input) {
        try {
            mRateAppDialogInternalText = input.getString("messageInternal");
            mRateAppDialogExternalText = input.getString("messageExternal");
            // Days are converted to milliseconds in long arithmetic. For example, 3 becomes 3 * 24
            // * 60 * 60 * 1000 = 259,200,000.
            mMinTimeBetweenTwoRatings = input.getInt("minTime") * 24L * 60 * 60 * 1000;
            mStatus = input.getInt("status");
            mdelay = input.getLong("timeDelay");
            // Only the value 1 counts as training; every other integer means false.
            mIsTraining = input.getInt("isTraining") == 1;
            mTrackingHost = input.getString("trackingHost");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Configuration(SharedPreferences prefs) {
        mRateAppDialogInternalText = prefs.getString("messageInternal", "");
        mRateAppDialogExternalText = prefs.getString("messageExternal", "");
        mStatus = prefs.getInt("status", -1);
        mdelay = prefs.getLong("timeDelay", -1);
        mIsTraining = prefs.getBoolean("isTraining", true);
        mTrackingHost = prefs.getString("trackingHost", "");
        // The default is one day, 86,400,000 ms.
        mMinTimeBetweenTwoRatings = prefs.getLong("minTime", 24 * 60 * 60 * 1000);
        mTimestampLastRatingShown = prefs.getLong("timestampLastRatingShown", 0);

    }

    public int getStatus() {
        return mStatus;
    }

    public long getdelay() {
        return mdelay;
    }

    public String getInternalRateAppDialogText() {
        return mRateAppDialogInternalText;
    }

    public String getExternalRateAppDialogText() {
        return mRateAppDialogExternalText;
    }

    public boolean isTraining() {
        return mIsTraining;
    }

    public String getTrackingHost() {
        return mTrackingHost;
    }

    /**
     * For example, with a one-day minimum and a last showing 25 hours ago, this returns true.
     */
    public boolean isMinTimeReached(long lastRatingShown) {
        // True only when strictly more than the minimum gap has passed since the given timestamp.
        return System.currentTimeMillis() - lastRatingShown > mMinTimeBetweenTwoRatings;
    }

    public long getMinTimeBetweenTwoRatings() {
        return mMinTimeBetweenTwoRatings;
    }
}
