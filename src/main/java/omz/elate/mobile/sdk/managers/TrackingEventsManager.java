/*
 * Batches tracking events and sends them in groups. appendTrackingEvent adds each event to a
 * pending set. Once five or more are pending and the Context is still alive, it serializes them
 * into one JSON array string, schedules a post through MyTaskService, and returns the events to
 * the object pool. newTrackingEvent draws events from that same pool, so events and the pool are
 * shared state across these calls.
 */
package omz.elate.mobile.sdk.managers;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

import omz.elate.mobile.sdk.models.TrackingEvent;
import omz.elate.mobile.sdk.pools.TrackingEventObjectFactory;
import omz.elate.mobile.sdk.pools.TrackingEventsObjectPool;
import omz.elate.mobile.sdk.services.MyTaskService;
import omz.elate.mobile.sdk.utils.WeakRefUtil;

import org.json.JSONArray;

public class TrackingEventsManager {

    private WeakReference<Context> mContextWeak;
    private final String mTrackingUrl;
    private HashSet<TrackingEvent> mPendingTrackingEvents;
    private TrackingEventsObjectPool mObjectPool;

    public TrackingEventsManager(Context con, String trackingUrl) {
        mPendingTrackingEvents = new HashSet<>();
        mContextWeak = new WeakReference<>(con);
        mTrackingUrl = trackingUrl;
        mObjectPool = new TrackingEventsObjectPool(new TrackingEventObjectFactory(), 50);
    }

    /**
     * If the Context has been collected, events keep piling up and the send is tried again on the
     * next append. Because this is a set, re-adding an event that is already pending does not
     * raise the count.
     */
    public void appendTrackingEvent(TrackingEvent data) {

        // append the event to the queue
        mPendingTrackingEvents.add(data);

        if (isThresholdReached() && WeakRefUtil.isActive(mContextWeak)) {
            // The array is built before clearEvents. Freeing the events afterwards resets their
            // values, and the string that was already built keeps the sent data intact.
            String events = convertSingleEventsToOneJsonArray();
            MyTaskService.schedulePostRequest(mContextWeak.get(), mTrackingUrl, events);
            clearEvents();
        }
    }

    public TrackingEvent newTrackingEvent() {
        if (mObjectPool == null) {
            mObjectPool = new TrackingEventsObjectPool(new TrackingEventObjectFactory(), 50);
        }
        return (TrackingEvent) mObjectPool.newObject();
    }

    private String convertSingleEventsToOneJsonArray() {
        JSONArray arr = new JSONArray();
        for (Iterator<TrackingEvent> iter = mPendingTrackingEvents.iterator(); iter.hasNext(); ) {
            arr.put(iter.next());
        }
        return arr.toString();
    }

    private boolean isThresholdReached() {
        return mPendingTrackingEvents.size() >= 5;
    }

    /**
     * Each event goes back to the pool before the set is emptied, so the same instances come back
     * from newTrackingEvent.
     */
    private void clearEvents() {
        for (Iterator<TrackingEvent> iter = mPendingTrackingEvents.iterator(); iter.hasNext(); ) {

            // add it back to pool
            mObjectPool.freeObject(iter.next());
        }
        mPendingTrackingEvents.clear();
    }
}
