/*
 * Small working replacement of the support library's MultiDex: from API 21 on, the runtime loads
 * every dex of the APK itself, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    private MultiDex() {
    }

    /**
     * No install below API 21 either.
     */
    public static void install(Context context) {
        Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
    }
}
