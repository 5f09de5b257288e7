package com.lanvavex.modfact.metro

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/** Provides a banner ad that is adjusted to the screen width.  */
internal class AdaptiveBannerAdPresenter(context: Context, adSize: AdSize) {

     private val adView: AdView = AdView(context)

    /**
     * The unit ID and size are set once here, before any load, because an AdView needs both before
     * loadAd is called.
     */
    init {
        adView.adUnitId = AD_ID_BANNER
        adView.adSize = adSize
    }

    /** Adds the banner ad view to the specified ViewGroup.  */
    fun addViewToViewContainer(adViewContainer: ViewGroup) {
        adViewContainer.addView(adView)
        // The container is shown only after the banner has been added to it.
        adViewContainer.visibility = View.VISIBLE
    }

    /** Loads an adaptive banner ad into the banner view.  */
    fun loadAdView(adRequest: AdRequest) {
        adView.loadAd(adRequest)
    }
}
