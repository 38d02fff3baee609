package omz.elate.mobile.sdk.example;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import omz.elate.mobile.sdk.Host;
import omz.elate.mobile.sdk.R;
import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: an app with the library against the server stand-in. Run it with the README's
 * example command; it prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer server = Host.startServer(new String(
                Files.readAllBytes(Paths.get("stubs/server/config.json")), StandardCharsets.UTF_8));
        // the version that the app's own manifest would give
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("omz.elate.mobile.sdk").versionName = "1.0";
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Host.awaitConfiguration();
        System.out.println("configuration request: /config/?" + server.getQueries().get(0));

        Host.idleFor(2_000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("prompt shown: " + dialog.isShowing() + ", text: "
                + ((TextView) dialog.findViewById(R.id.tvText)).getText());
        dialog.findViewById(R.id.bYes).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        System.out.println("Yes opened: " + market.getData());

        // two clicks on Share: with yesExternal, five events
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        // the stand-in prints each post that arrives
        Host.awaitPost(server, "/tracker/");
        server.stop();
    }
}
