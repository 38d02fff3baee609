/*
 * Drives the library end to end under Robolectric: an ExampleActivity is bound to ElateSDK while a
 * StubServer answers the configuration fetch and records each query and posted body. Tests go
 * through open, Host.idleFor and Host.awaitPost. open starts the server, resumes the screen and
 * waits for the fetch. idleFor moves the main looper's clock so delayed prompts and scheduled
 * posts run. awaitPost takes a posted body by path. Steps share state through the
 * SharedPreferences file named ElateSDK.TAG, which tests read and sometimes seed before a restart.
 */
package omz.elate.mobile.sdk;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import omz.elate.mobile.sdk.example.ExampleActivity;
import omz.elate.mobile.sdk.example.ExampleApplication;
import omz.elate.mobile.sdk.gcm.RegistrationIntentService;
import omz.elate.mobile.sdk.managers.CrashManager;
import omz.elate.mobile.sdk.managers.TrackingEventsManager;
import omz.elate.mobile.sdk.models.TrackingEvent;
import omz.elate.mobile.sdk.services.MyTaskService;
import omz.elate.mobile.sdk.utils.DialogUtils;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ElateSDKTest {

    /**
     * One day in milliseconds; the configuration's minTime of 3 is expected to be saved as 3 *
     * DAY.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set by each test that starts a server, so tearDown can stop it.
     */
    private StubServer server;
    /**
     * Kept so tests can pause the screen to unbind it and resume it to bind again.
     */
    private ActivityController<ExampleActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(ElateSDK.TAG, Context.MODE_PRIVATE);
        // Gives the app a versionName, which the configuration query and the rating post are
        // expected to carry as 1.2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2";
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts a server whose configuration carries the given status, resumes a new screen so it
     * binds and fetches, and returns once the result is handled. In these tests, status 1 shows
     * the in-app rating bar, 2 the store dialog, and 3 neither.
     */
    private ExampleActivity open(int status) throws Exception {
        server = Host.startServer(String.format(Host.CONFIGURATION, status));
        screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        Host.awaitConfiguration();
        return screen.get();
    }

    /**
     * Clicks the example's Share button: each click sends a tracking event and a share.
     */
    private static void share(ExampleActivity activity, int clicks) {
        // The Share button is the content view's only child, because ExampleActivity passes it
        // straight to setContentView.
        for (int i = 0; i < clicks; i++) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
    }

    /**
     * Needs a dialog built from the layout with tvText, or the cast chain throws
     * NullPointerException.
     */
    private String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvText)).getText().toString();
    }

    /**
     * Runs only the Application's init, with no activity bound.
     */
    @Test
    public void startUpKeepsIdsAndStartsNoRegistrationWithoutPlayServices() throws Exception {
        String uuid = prefs.getString("uuid", "");
        assertFalse(uuid.isEmpty());
        assertEquals("omz.elate.mobile.sdk", prefs.getString("packageName", ""));
        assertFalse(shadowOf(app).getAllStartedServices().stream().anyMatch(started ->
                started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())));

        Host.restart(app);
        // A second init must read the saved uuid back rather than make a new one.
        assertEquals(uuid, prefs.getString("uuid", ""));
        // Pushed with no screen bound and no server; the test only needs this not to throw.
        ElateSDK.getInstance().pushTrackingEvent(Collections.singletonMap("level", "1"));
    }

    @Test
    public void bindFetchesAndSavesTheConfiguration() throws Exception {
        open(0);
        // The fetch's query carries the locale, uuid, package and version, in that order.
        assertEquals("l=" + Locale.getDefault() + "&u=" + prefs.getString("uuid", "")
                + "&p=omz.elate.mobile.sdk&v=1.2", server.getQueries().get(0));
        assertEquals("Rate it here", prefs.getString("messageInternal", ""));
        assertEquals("Rate it in the store", prefs.getString("messageExternal", ""));
        // 3 in the configuration becomes 259,200,000 ms.
        assertEquals(3 * DAY, prefs.getLong("minTime", 0));
        assertEquals(0, prefs.getInt("status", -1));
        assertEquals(1000, prefs.getLong("timeDelay", 0));
        // isTraining 0 in the JSON is saved as the boolean false.
        assertFalse(prefs.getBoolean("isTraining", true));
        assertEquals(server.getUrl(), prefs.getString("trackingHost", ""));
    }

    @Test
    public void playStoreDialogYesOpensTheStoreAndSendsYesExternal() throws Exception {
        ExampleActivity activity = open(2);
        // Nothing shows at once: the prompt waits for timeDelay, 1000 ms.
        assertNull(ShadowDialog.getLatestDialog());
        Host.idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate it in the store", text(dialog));

        dialog.findViewById(R.id.bYes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=omz.elate.mobile.sdk",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Each click adds two events, so with the yesExternal answer already queued, two clicks
        // reach the five that trigger a post.
        share(activity, 2);
        assertTrue(Host.awaitPost(server, "/tracker/").contains("yesExternal"));
    }

    @Test
    public void playStoreDialogYesOpensTheWebPageWithoutAStoreApp() throws Exception {
        ExampleActivity activity = open(0);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=omz.elate.mobile.sdk"));
        // Only the web address resolves to an activity, and checkActivities makes Robolectric
        // refuse intents that resolve to none.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(app).checkActivities(true);

        // The dialog is shown directly instead of through a prompt.
        DialogUtils.showDialog(activity, R.layout.dialog_layout, "Rate");
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void playStoreDialogNoClosesAndSendsNoExternal() throws Exception {
        ExampleActivity activity = open(2);
        Host.idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second dialog goes on top before No is clicked, so the test checks that No closes only
        // its own dialog.
        DialogUtils.showDialog(activity, R.layout.dialog_layout, "Rate again");
        dialog.findViewById(R.id.bNo).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        share(activity, 2);
        assertTrue(Host.awaitPost(server, "/tracker/").contains("noExternal"));
    }

    @Test
    public void inAppRatingClosesAndPostsTheStars() throws Exception {
        ExampleActivity activity = open(1);
        Host.idleFor(1000);
        // The in-app prompt is laid out inside the activity with the configuration's internal
        // message.
        assertEquals("Rate it here", ((TextView) activity.findViewById(R.id.sb_text)).getText().toString());

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        // Setting the stars alone must post the rating: uuid u, package p, time t, version v and
        // stars r.
        JSONObject rating = new JSONObject(Host.awaitPost(server, "/rating/"));
        assertEquals(prefs.getString("uuid", ""), rating.getString("u"));
        assertEquals("omz.elate.mobile.sdk", rating.getString("p"));
        assertTrue(rating.has("t"));
        assertEquals("1.2", rating.getString("v"));
        assertEquals(4, rating.getDouble("r"), 0);
        assertNull(activity.findViewById(R.id.ratingBar));
    }

    @Test
    public void inAppNoClosesAndSendsNoInternal() throws Exception {
        ExampleActivity activity = open(1);
        Host.idleFor(1000);
        // Clicking sb_action must queue noInternal and remove the in-app prompt.
        activity.findViewById(R.id.sb_action).performClick();
        share(activity, 2);
        assertTrue(Host.awaitPost(server, "/tracker/").contains("noInternal"));
        assertNull(activity.findViewById(R.id.sb_action));
    }

    @Test
    public void promptWaitsMoreThanMinTimeSinceTheLastOneShown() throws Exception {
        open(2);
        Host.idleFor(1000);
        Dialog first = ShadowDialog.getLatestDialog();
        // Showing the prompt stamped timeOfLastRating with the current time; the 60-second bound
        // allows for the test's run time.
        assertTrue(System.currentTimeMillis() - prefs.getLong("timeOfLastRating", 0) < 60_000);
        first.findViewById(R.id.bNo).performClick();

        // Pausing unbinds and resuming binds again, which starts a new fetch.
        screen.pause().resume();
        Host.awaitConfiguration();
        Host.idleFor(1000);
        // Still the first dialog, because less than minTime has passed since it was shown.
        assertSame(first, ShadowDialog.getLatestDialog());

        // Moves the last prompt back 3 days and one minute, just past minTime, so the next bind
        // may prompt again.
        prefs.edit().putLong("timeOfLastRating", System.currentTimeMillis() - 3 * DAY - 60_000).apply();
        screen.pause().resume();
        Host.awaitConfiguration();
        Host.idleFor(1000);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals("Rate it in the store", text(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aSavedConfigurationServesWhenTheFetchFails() throws Exception {
        server = StubServer.start(0, "{}");
        // Seeds a saved configuration by hand: status 2 with its external message and this server
        // as tracking host.
        prefs.edit().putInt("status", 2).putString("messageExternal", "Rate it in the store")
                .putString("trackingHost", server.getUrl()).apply();
        // This points the fetch at /missing/, the path the test relies on to make the fetch fail,
        // so only the seeded values can drive the prompt.
        ElateSDK.CONFIGURATION_URL = server.getUrl() + "/missing/";
        Host.restart(app);
        // A crash event posts to the saved host's root path without waiting for a batch of five.
        ElateSDK.getInstance().pushPowerEventCrash();
        assertTrue(Host.awaitPost(server, "/").contains("crash"));

        Robolectric.buildActivity(ExampleActivity.class).setup();
        Host.awaitConfiguration();
        assertEquals("Rate it in the store", text(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void noPromptAfterUnbind() throws Exception {
        open(2);
        screen.pause();
        Host.idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noPromptForAnotherStatus() throws Exception {
        ExampleActivity activity = open(3);
        Host.idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(activity.findViewById(R.id.ratingBar));
    }

    @Test
    public void fiveEventsArePostedAsOneArray() throws Exception {
        // The server becomes trackingHost before the restart, so the init that follows already has
        // a place to post.
        server = Host.startServer(String.format(Host.CONFIGURATION, 0));
        prefs.edit().putString("trackingHost", server.getUrl()).apply();
        Host.restart(app);
        // One event before any screen exists; with the click below, that makes three, short of a
        // batch.
        ElateSDK.getInstance().pushTrackingEvent(Collections.singletonMap("level", "2"));
        screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        Host.awaitConfiguration();
        share(screen.get(), 1);
        screen.pause().resume();
        Host.awaitConfiguration();
        Host.idleFor(10_000);
        // Rebinding and 10 s of idle time must not flush the three queued events; takePost gives
        // null when nothing arrives within 500 ms.
        assertNull(server.takePost("/tracker/", 500));

        share(screen.get(), 1);
        // The second click brings the queue to five, which are posted together as one JSON array.
        JSONArray batch = new JSONArray(Host.awaitPost(server, "/tracker/"));
        assertEquals(5, batch.length());
        for (int i = 0; i < 5; i++) {
            JSONObject event = batch.getJSONObject(i);
            assertEquals(prefs.getString("uuid", ""), event.getString("u"));
            assertEquals("omz.elate.mobile.sdk", event.getString("p"));
            assertTrue(event.has("t"));
        }
        // The pushed map travels as a JSON string inside an event, so its quotes appear escaped in
        // the array's text.
        assertTrue(batch.toString().contains("{\\\"level\\\":\\\"2\\\"}"));
    }

    @Test
    public void sentEventsAreBlankedAndReused() throws Exception {
        server = StubServer.start(0, "{}");
        // Built directly with the server's tracker address, apart from ElateSDK.
        TrackingEventsManager manager = new TrackingEventsManager(app, server.getUrl() + "/tracker/");
        Set<TrackingEvent> sent = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            TrackingEvent event = manager.newTrackingEvent();
            event.put("g", "event " + i);
            manager.appendTrackingEvent(event);
            sent.add(event);
        }
        TrackingEvent reused = manager.newTrackingEvent();
        // After the fifth append, the batch is sent and its events go back to the pool, so the
        // next event handed out is one of them.
        assertTrue(sent.contains(reused));
        // The reused event has been blanked, so the key set earlier now reads as an empty string.
        assertEquals("", reused.getString("g"));
        // The body still holds the last event's data, so the batch was written before its events
        // were blanked.
        assertTrue(Host.awaitPost(server, "/tracker/").contains("event 4"));
    }

    @Test
    public void crashIsPostedAtOnceAndHandedOn() throws Exception {
        open(0);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // The default handler is global to the JVM; finally restores it so later tests see the
        // usual one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            // init runs after the swap; the assertion below expects the crash to reach the
            // recording handler.
            CrashManager.getInstance().init();
            Thread crash = new Thread(CrashManager::devTestThrowUncaughtException);
            crash.start();
            // join ensures the thread has died and every handler has run before the check.
            crash.join();
            assertTrue(handedOn[0] instanceof NullPointerException);

            JSONArray report = new JSONArray(Host.awaitPost(server, "/"));
            assertEquals(1, report.length());
            // The report is a one-event array whose g field holds the crash action as JSON text.
            assertEquals("{\"a\":\"crash\"}", report.getJSONObject(0).getString("g"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void deliveryAnswersSuccessFailureOrRetry() throws Exception {
        server = StubServer.start(0, "{}");
        MyTaskService service = Robolectric.buildService(MyTaskService.class).create().get();
        // Bundles the address and body that a post task carries.
        Bundle post = MyTaskService.prepareBundleForPostRequest(server.getUrl() + "/tracker/", "[1]");

        // Tag post with a 2xx answer gives RESULT_SUCCESS, and the server receives the body
        // unchanged.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("post", post)));
        assertEquals("[1]", server.takePost("/tracker/", 0));
        // The same bundle under tag get gives RESULT_FAILURE.
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("get", post)));
        server.stop();
        // With the server stopped, the post fails on the network and the service asks to be
        // rescheduled.
        assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, service.onRunTask(new TaskParams("post", post)));
    }
}
