// Stand-in for the X5 web core's QbSdk (the maker's core is not served). There is no X5 core
// here: the board runs in the system WebView, as the X5 core itself falls back to.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5CoreLoaded);
    }

    /**
     * Calls back at once; never reports an X5 core.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
