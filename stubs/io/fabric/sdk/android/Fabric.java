// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric), which no registry here serves.
// with() sets up the one Fabric instance and takes the kits; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static Fabric singleton;

    /**
     * Ignores the context and the kits, whereas the real Fabric.with initializes every kit it is
     * given.
     */
    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
