/*
 * Lazily created singleton that holds the RefWatcher returned by LeakCanary.install and forwards
 * objects to it for leak watching.
 */
package omz.elate.mobile.sdk.managers;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class LeakCanaryManager {

    private RefWatcher mRefWatcher;
    private static LeakCanaryManager mInstance;

    public static LeakCanaryManager getInstance() {
        if (mInstance == null) {
            mInstance = new LeakCanaryManager();
        }
        return mInstance;
    }


    public void install(Application app) {
        mRefWatcher = LeakCanary.install(app);

    }

    /**
     * install must run first, because mRefWatcher stays null until then.
     */
    public void watchLeak(Object obj) {
        mRefWatcher.watch(obj);
    }

}
