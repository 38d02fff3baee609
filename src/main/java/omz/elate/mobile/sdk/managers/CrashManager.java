/*
 * Installs a process-wide uncaught exception handler that reports a crash event through ElateSDK,
 * then hands the exception on to the default handler that was set before it. init calls
 * registerHandler, which stores that earlier handler in mSystemExceptionHandler so the nested
 * handler can delegate to it. devTestThrowUncaughtException lets a developer trigger this path.
 */
package omz.elate.mobile.sdk.managers;

import android.util.Log;

import omz.elate.mobile.sdk.ElateSDK;

public class CrashManager {
    protected static final String TAG = CrashManager.class.getSimpleName();
    protected static CrashManager mInstance = new CrashManager();

    private Thread.UncaughtExceptionHandler mSystemExceptionHandler;

    public static CrashManager getInstance() {
        return mInstance;
    }

    public void init() {
        registerHandler();
    }

    /**
     * register ExceptionHandler
     */
    private void registerHandler() {

        Thread.UncaughtExceptionHandler currentExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentExceptionHandler != null) {

            // The type check keeps a second init from saving this class's own handler as the
            // earlier one, which would make it delegate to itself.
            if (currentExceptionHandler instanceof UncaughtExceptionHandler) {
                Log.d(TAG, "Alreay registered ExceptionHandler");
                return;
            }
            mSystemExceptionHandler = currentExceptionHandler;

        }
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

    }

    class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        public UncaughtExceptionHandler() {
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

            try {
                Log.d(TAG, "Crash noticed at" + thread.getStackTrace()[0]);
                ElateSDK.getInstance().pushPowerEventCrash();

            } catch (Throwable t) {
                Log.e(TAG, "Exception happened while trying to send: " + t.getMessage());
            } finally {
                if (mSystemExceptionHandler != null) {
                    mSystemExceptionHandler.uncaughtException(thread, throwable);
                }
            }
        }
    }

    /**
     * Method for developers to test the CrashManager
     */
    public static void devTestThrowUncaughtException() {

        String crashString = null;
        crashString.length();
    }
}
