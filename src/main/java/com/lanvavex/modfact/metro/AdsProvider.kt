/*
 * A single shared object that holds one presenter per ad format and one AdRequest used for every
 * load. Each format's init call must come first: it creates the presenter and starts the first
 * load. The load, show and isLoaded calls then go to that presenter. Because the fields are
 * lateinit, calling any of these before the matching init throws
 * UninitializedPropertyAccessException. Calling init again replaces the presenter.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.OnUserEarnedRewardListener

object AdsProvider {

    private lateinit var mInterstitialAd: InterstitialAdPresenter
    private lateinit var mBannerAd: AdaptiveBannerAdPresenter
    private lateinit var mRewardedAd: RewardedAdPresenter
    /**
     * Built once and passed to every interstitial, banner and rewarded load, so each request
     * carries the same settings.
     */
    private val adRequest: AdRequest = AdRequest.Builder().build()


    ///////////////////////////
    /// INTERSTITIAL
    ///////////////////////////
    fun isInterstitialLoaded(): Boolean = mInterstitialAd.isLoaded()

    fun initInterstitial(context: Context) {
        mInterstitialAd = InterstitialAdPresenter()
        loadInterstitial(context)
    }

    fun loadInterstitial(context: Context) {
        mInterstitialAd.loadInter(context, adRequest)
    }

    fun showInterstitial(activityContext: Activity) {
        mInterstitialAd.showInter(activityContext)
    }

    ///////////////////////////
    /// BANNER
    ///////////////////////////
    fun initAdView(context: Context, adSize: AdSize, adViewContainer: ViewGroup) {
        // Each call builds a new AdView and adds it to the given container, so calling this again
        // adds another banner.
        mBannerAd = AdaptiveBannerAdPresenter(context, adSize)
        mBannerAd.addViewToViewContainer(adViewContainer)

        loadAdView()
    }

    fun loadAdView() {
        mBannerAd.loadAdView(adRequest)
    }

    ///////////////////////////
    /// REWARDED
    ///////////////////////////
    val isRewardedNetworkError: Boolean get() = mRewardedAd.isNetworkError()
    val isRewardedLoaded: Boolean get() = mRewardedAd.isLoaded()

    fun initRewarded(context: Context) {
        mRewardedAd = RewardedAdPresenter()
        loadRewarded(context)
    }

    fun loadRewarded(context: Context) {
        mRewardedAd.loadRewarded(context, adRequest)
    }

    /**
     * The listener is handed to the presenter as it is; the caller decides what earning the reward
     * triggers.
     */
    fun showRewarded(activityContext: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        mRewardedAd.showRewarded(activityContext, onUserEarnedRewardListener)
    }
}
