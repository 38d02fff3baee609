/*
 * Stand-in for the part of Google Play services that this machine cannot have (the library is not
 * served by any registry reached here). Written from this project's callers, with only the members
 * that they call.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * A task for {@link GcmNetworkManager} to run on a {@link GcmTaskService}.
 */
public abstract class Task {

    public static final int NETWORK_STATE_ANY = 2;

    final String mServiceName;
    final String mTag;
    final Bundle mExtras;

    Task(String serviceName, String tag, Bundle extras) {
        mServiceName = serviceName;
        mTag = tag;
        mExtras = extras;
    }
}
