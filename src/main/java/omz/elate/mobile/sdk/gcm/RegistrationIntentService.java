package omz.elate.mobile.sdk.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.utils.PrefsUtils;

import org.json.JSONException;

/**
 * This is the helper class responsible for retreiving a GCM device token
 * <p/>
 * IntentService that fetches a GCM Device token and sends it to the server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // - create prefs local
        PrefsUtils prefs = new PrefsUtils(getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE));


        try {
            // - lock for push registration
            synchronized ("RegIntentService") {
                // In the (unlikely) event that multiple refresh operations occur simultaneously,
                // ensure that they are processed sequentially.

                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(
                        getString(R.string.gcm_defaultSenderId),
                        "GCM",
                        null);

                sendRegistrationToServer(token);

                prefs.setKeyGcmTokenSentToServer(true);
            }

        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);

            // If an exception happens while fetching the new token or updating our registration data
            // on a third-party server, this ensures that we'll attempt the update at a later time.
            prefs.setKeyGcmTokenSentToServer(false);
        }
    }


    /**
     * Sends the GCM registration token to the tracking server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) throws JSONException {
        Log.i("RegIntentService", "GCM Registration Token received");

        ElateSDK.getInstance().pushPushDeviceToken(token);
    }
}
