// Stand-in for Google Mobile Ads (an ad service, not rebuilt): lets the app run and shows no ad.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
