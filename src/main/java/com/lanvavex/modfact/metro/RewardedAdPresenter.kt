/*
 * Keeps one loaded AdMob rewarded ad, plus a flag telling whether the last failed load was a
 * network error. loadRewarded starts an asynchronous load. On success the callback stores the ad,
 * attaches the full-screen callback and clears the flag. On failure it drops the ad and sets the
 * flag only for the network error code. showRewarded passes the caller's reward listener to the ad
 * when one is held, and the ad is cleared as soon as it reports it is showing.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdPresenter {

    private var rewAd: RewardedAd? = null
    /**
     * Set only by a network failure and cleared only by a successful load. Other failures, such as
     * the internal error code, leave it as it was.
     */
    private var networkError = false

    fun isNetworkError(): Boolean = networkError

    fun isLoaded(): Boolean = rewAd != null

    fun loadRewarded(context: Context, adRequest: AdRequest) {
        RewardedAd.load(context, AD_ID_REWARDED, adRequest, rewardedAdLoadCallback)
        rewAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    fun showRewarded(activityContext: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        if (rewAd != null) {
            rewAd?.show(activityContext, onUserEarnedRewardListener)
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.")
        }
    }

    private val rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG, adError.message)
            rewAd = null

            if (adError.code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                Log.d(TAG, "onAdFailedToLoad: Network error")
                networkError = true
            }
            if (adError.code == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                Log.d(TAG, "onAdFailedToLoad: Internal error")
            }
            Log.d(TAG, "onAdFailedToLoad: code = ${adError.code}: ${adError.responseInfo}")
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            Log.d(TAG, "Ad was loaded.")
            rewAd = rewardedAd
            rewardedAd.fullScreenContentCallback = fullScreenContentCallback
            networkError = false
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
            // Each rewarded ad is shown once, and isLoaded stays false until the next load
            // succeeds.
            rewAd = null
        }
    }

    private val TAG = TAG_REWARDED
}
