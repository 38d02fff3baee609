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

/**
 * Runs each scheduled task off the main thread at the start of its execution window: it creates the
 * task's service class and calls its onRunTask with the task's tag and extras. A task that answers
 * RESULT_RESCHEDULE is scheduled again.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static final String TAG = GcmNetworkManager.class.getSimpleName();
    private static GcmNetworkManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmNetworkManager();
        }
        return sInstance;
    }

    public void schedule(final Task task) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runTask(task);
                    }
                }, "GcmNetworkManager").start();
            }
        }, ((OneoffTask) task).mWindowStart * 1000);
    }

    private void runTask(Task task) {
        try {
            GcmTaskService service = (GcmTaskService) Class.forName(task.mServiceName).newInstance();
            int result = service.onRunTask(new TaskParams(task.mTag, task.mExtras));
            Log.d(TAG, "task " + task.mTag + " ended with " + result);
            if (result == RESULT_RESCHEDULE) {
                schedule(task);
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create " + task.mServiceName, e);
        }
    }
}
