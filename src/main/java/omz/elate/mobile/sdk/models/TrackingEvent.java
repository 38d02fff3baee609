/*
 * A JSONObject that can be kept in the tracking event pool. initializePoolObject does nothing.
 * finalizePoolObject overwrites every existing value with an empty string and keeps the keys, so a
 * reused event starts with the same key set.
 */
package omz.elate.mobile.sdk.models;

import java.util.Iterator;

import omz.elate.mobile.sdk.pools.PoolObject;

import org.json.JSONObject;

public class TrackingEvent extends JSONObject implements PoolObject {

    @Override
    public void initializePoolObject() {
    }

    public void finalizePoolObject() {
        try {
            for(Iterator<String> iter = keys(); iter.hasNext();){
                put(iter.next(), "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
