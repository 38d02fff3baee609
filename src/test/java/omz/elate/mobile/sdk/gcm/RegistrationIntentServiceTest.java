/*
 * Checks the push registration path. A handled registration intent must post the instance token
 * with the uuid and package to /push/config/ and record that it was sent, and a token refresh must
 * start registration again.
 */
package omz.elate.mobile.sdk.gcm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.Host;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.example.ExampleActivity;
import omz.elate.mobile.sdk.example.ExampleApplication;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class RegistrationIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tokenIsPostedAndRecorded() throws Exception {
        StubServer server = Host.startServer(String.format(Host.CONFIGURATION, 0));
        try {
            Robolectric.buildActivity(ExampleActivity.class).setup();
            // Binding fetches the configuration first, so the saved settings are in place before
            // registration runs.
            Host.awaitConfiguration();

            // onHandleIntent is called directly on the test thread, with a null intent.
            Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(null);
            JSONObject post = new JSONObject(Host.awaitPost(server, "/push/config/"));
            SharedPreferences prefs = app.getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE);
            assertEquals(prefs.getString("uuid", ""), post.getString("u"));
            assertEquals("omz.elate.mobile.sdk", post.getString("p"));
            // InstanceID keeps one id per process, so asking again for the same sender and scope
            // gives the token the service posted.
            assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null),
                    post.getString("tk"));
            // gcmTokenSent records that the post was made.
            assertTrue(prefs.getBoolean("gcmTokenSent", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tokenRefreshStartsRegistrationAgain() {
        // A refresh only has to start the registration service; the check looks for it among all
        // started services.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        // LeakCanary may start its own service here too
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(started ->
                started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())));
    }
}
