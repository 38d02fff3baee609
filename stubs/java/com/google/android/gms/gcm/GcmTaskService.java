/*
 * Stand-in for the part of Google Play services that this machine cannot have (the library is not
 * served by any registry reached here). Written from this project's callers, with only the members
 * that they call.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service whose {@link #onRunTask(TaskParams)} runs the tasks that {@link GcmNetworkManager}
 * schedules for it.
 */
public abstract class GcmTaskService extends Service {

    public void onInitializeTasks() {
    }

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
