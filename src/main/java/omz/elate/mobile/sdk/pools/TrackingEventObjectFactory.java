/*
 * Factory given to TrackingEventsObjectPool by TrackingEventsManager; each call returns a new,
 * empty TrackingEvent.
 */
package omz.elate.mobile.sdk.pools;

import omz.elate.mobile.sdk.models.TrackingEvent;

public class TrackingEventObjectFactory implements PoolObjectFactory {

    @Override
    public PoolObject createPoolObject() {
        return new TrackingEvent();
    }
}
