/*
 * Creates fresh PoolObject instances for a pool to hand out.
 */
package omz.elate.mobile.sdk.pools;

public interface PoolObjectFactory {
    public PoolObject createPoolObject();
}
