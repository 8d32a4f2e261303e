package com.lt.bodyweightfingersimulator;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad that every screen paces through Counter.
 */
public class InterstitialHandler {

    public static InterstitialAd mInterstitialAd;

    public InterstitialHandler(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        requestNewInterstitial();
    }

    public static void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
