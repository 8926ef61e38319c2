/*
 * Static helpers that check the UPDATE_DEVICE_STATS permission and enable resource mismatch
 * detection on a StrictMode thread policy builder.
 */
package androidx.work.impl.utils;

import android.content.Context;
import android.os.StrictMode;

public abstract class e {
    public static int b(Context context) {
        return context.checkSelfPermission("android.permission.UPDATE_DEVICE_STATS");
    }

    public static void e(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectResourceMismatches();
    }
}
