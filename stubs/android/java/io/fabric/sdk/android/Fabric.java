package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (no registry serves it): a plain local stand-in that lets MainActivity's
 * code run; see README. The local kits need no set-up, so with() has nothing to start.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
