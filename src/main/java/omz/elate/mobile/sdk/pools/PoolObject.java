/*
 * Contract for objects kept in the pools of this package; TrackingEvent implements it.
 */
package omz.elate.mobile.sdk.pools;

public interface PoolObject {
    void initializePoolObject();
}
