// Stand-in for Google Mobile Ads (an ad service, not rebuilt): lets the app run and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    /**
     * Never calls the listener; the real SDK calls it once set up.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
