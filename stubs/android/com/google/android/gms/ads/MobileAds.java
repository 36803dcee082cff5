/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt here: there is no ad
 * network on this machine, so no ad ever loads. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up without an ad network. */
    public static void initialize(Context context, String applicationId) {
    }
}
