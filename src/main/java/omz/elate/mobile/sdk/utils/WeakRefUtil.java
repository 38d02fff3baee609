/*
 * True only when the reference exists and its referent has not been collected.
 */
package omz.elate.mobile.sdk.utils;

import java.lang.ref.WeakReference;

public class WeakRefUtil {

    public static boolean isActive(WeakReference<?> weakReference) {
        return weakReference != null && weakReference.get() != null;
    }
}
