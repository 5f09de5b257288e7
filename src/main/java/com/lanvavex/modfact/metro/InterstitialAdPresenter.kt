/*
 * Holds at most one loaded AdMob interstitial, which the caller loads, checks and shows. loadInter
 * starts an asynchronous load. When it succeeds, the callback stores the ad in interAd and
 * attaches the full-screen callback. showInter displays the ad only if one is held. Once the ad
 * reports it is showing, interAd is cleared, so isLoaded is false until another load succeeds. All
 * state lives in that one nullable field, so callers should load, then check isLoaded, then show.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdPresenter {

    /**
     * Null until a load succeeds, and null again after a failed load or once the ad has been
     * shown.
     */
    private var interAd: InterstitialAd? = null

    fun isLoaded(): Boolean = interAd != null

    fun loadInter(context: Context, adRequest: AdRequest) {
        InterstitialAd.load(context, AD_ID_INTERSTITIAL, adRequest, interstitialAdLoadCallback)
        interAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    fun showInter(activityContext: Activity) {
        if (interAd != null) {
            interAd?.show(activityContext)
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.")
        }
    }

    private val interstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG, "Ad failed to load: ${adError.message}")
            interAd = null
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            Log.d(TAG, "Ad was loaded.")
            interAd = interstitialAd
            interstitialAd.fullScreenContentCallback = fullScreenContentCallback
        }
    }

    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG, "Ad was dismissed.")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(TAG, "Ad failed to show.")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(TAG, "Ad showed fullscreen content.")
            // Clearing the field here keeps one ad from being shown twice.
            interAd = null
        }
    }

    private val TAG = TAG_INTER
}
