// Stand-in for Google Mobile Ads' AdListener: ads are not rebuilt here, and no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
