// Stand-in for Fabric (io.fabric.sdk.android): no crash reporting is started here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
