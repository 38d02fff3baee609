/*
 * Stand-in for the part of Google Play services that this machine cannot have (the library is not
 * served by any registry reached here). Written from this project's callers, with only the members
 * that they call.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Runs each scheduled task once, off the main thread, at the start of its execution window: it
 * creates the task's service class and calls its onRunTask with the task's tag and extras. A task
 * with update-current set replaces a still-pending task of the same service and tag.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private static final String TAG = GcmNetworkManager.class.getSimpleName();
    private static GcmNetworkManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Runnable> mPending = new HashMap<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmNetworkManager();
        }
        return sInstance;
    }

    public synchronized void schedule(final Task task) {
        final String key = task.mServiceName + "/" + task.mTag;
        if (task.mUpdateCurrent && mPending.containsKey(key)) {
            mHandler.removeCallbacks(mPending.remove(key));
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                synchronized (GcmNetworkManager.this) {
                    mPending.remove(key);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runTask(task);
                    }
                }, "GcmNetworkManager").start();
            }
        };
        mPending.put(key, start);
        mHandler.postDelayed(start, ((OneoffTask) task).mWindowStart * 1000);
    }

    private static void runTask(Task task) {
        try {
            GcmTaskService service = (GcmTaskService) Class.forName(task.mServiceName).newInstance();
            int result = service.onRunTask(new TaskParams(task.mTag, task.mExtras));
            Log.d(TAG, "task " + task.mTag + " ended with " + result);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create " + task.mServiceName, e);
        }
    }
}
