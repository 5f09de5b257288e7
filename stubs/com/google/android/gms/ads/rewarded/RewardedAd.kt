// Stand-in for the Google Mobile Ads SDK's rewarded ad (see ../Ads.kt): a shown ad grants its reward.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RewardItem
import com.google.android.gms.ads.StubAdNetwork

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * This always grants a fixed reward; the real SDK grants the ad unit's reward, and only once
     * the ad is watched.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        StubAdNetwork.show(fullScreenContentCallback) { listener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: RewardedAdLoadCallback) =
            StubAdNetwork.load({ callback.onAdLoaded(RewardedAd()) }, callback::onAdFailedToLoad)
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
