package omz.elate.mobile.sdk;

import android.app.Application;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the tests and the example: the server stand-in, and time passing
 * for the library's background work.
 */
public class Host {

    public static final String CONFIGURATION = "{\"messageInternal\":\"Rate it here\","
            + "\"messageExternal\":\"Rate it in the store\",\"minTime\":3,\"status\":%d,"
            + "\"timeDelay\":1000,\"isTraining\":0,\"trackingHost\":\"http://127.0.0.1:{port}\"}";

    public static StubServer startServer(String configuration) throws Exception {
        StubServer server = StubServer.start(0, configuration);
        ElateSDK.CONFIGURATION_URL = server.getUrl() + "/config/";
        return server;
    }

    /**
     * Starts the library as a new process of the app would: a fresh ElateSDK, then init.
     */
    public static void restart(Application app) throws Exception {
        Field instance = ElateSDK.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ElateSDK.getInstance().init(app);
    }

    /**
     * Waits until the configuration fetch that bind started has ended and its result is handled.
     */
    public static void awaitConfiguration() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the scheduled posts start and waits for one to path.
     */
    public static String awaitPost(StubServer server, String path) throws InterruptedException {
        idleFor(10_000);
        return server.takePost(path, 5_000);
    }
}
