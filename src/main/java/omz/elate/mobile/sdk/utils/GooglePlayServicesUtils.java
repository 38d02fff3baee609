/*
 * Checks whether Google Play services are usable on the device and returns true only on success.
 * Errors the user cannot resolve are logged; recoverable ones just return false without any
 * resolution prompt.
 */
package omz.elate.mobile.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesUtils {

    private static final String TAG = GooglePlayServicesUtil.class.getSimpleName();

    public static boolean checkPlayServices(Context con) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(con);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.e(TAG,
                        "Google play services are not available on this device");
            }
            return false;
        }
        return true;
    }
}
