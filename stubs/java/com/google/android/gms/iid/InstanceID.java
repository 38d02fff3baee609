/*
 * Stand-in for the part of Google Play services that this machine cannot have (the library is not
 * served by any registry reached here). Written from this project's callers, with only the members
 * that they call.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * One per app: a random id that the instance keeps, and tokens made from it.
 */
public class InstanceID {

    private static InstanceID sInstance;

    private final String mId = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    /**
     * The same sender and scope give the same token for as long as this instance keeps its id.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return mId + ":" + scope + ":" + authorizedEntity;
    }
}
