/*
 * Recycles pool objects: newObject takes the most recently freed one, or asks the factory for a
 * new one when none is free, and initializes it either way. freeObject finalizes an event and
 * keeps it for reuse only while fewer than maxSize are held. Both methods lock the pool, so
 * threads can share it.
 */
package omz.elate.mobile.sdk.pools;

import java.util.ArrayList;

import omz.elate.mobile.sdk.models.TrackingEvent;

/**
 * Hands out {@link TrackingEvent} objects, reusing the freed ones while it keeps fewer than maxSize.
 */
public class TrackingEventsObjectPool {

    private final PoolObjectFactory mFactory;
    private final int mMaxSize;
    private final ArrayList<PoolObject> mFreeObjects = new ArrayList<>();

    public TrackingEventsObjectPool(PoolObjectFactory factory, int maxSize) {
        mFactory = factory;
        mMaxSize = maxSize;
    }

    public synchronized PoolObject newObject() {
        PoolObject object = mFreeObjects.isEmpty()
                ? mFactory.createPoolObject()
                : mFreeObjects.remove(mFreeObjects.size() - 1);
        object.initializePoolObject();
        return object;
    }

    public synchronized void freeObject(TrackingEvent event) {
        event.finalizePoolObject();
        // At maxSize or above, the finalized event is dropped; with maxSize 0, nothing is ever
        // reused.
        if (mFreeObjects.size() < mMaxSize) {
            mFreeObjects.add(event);
        }
    }
}
