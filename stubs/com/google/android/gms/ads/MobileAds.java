// Stand-in for the Google Mobile Ads SDK: initialising does nothing; the mute flag is kept.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean appMuted;

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
