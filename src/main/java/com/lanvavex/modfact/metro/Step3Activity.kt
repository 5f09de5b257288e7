/*
 * Sets up a screen with a toolbar showing an up arrow, a button that opens DownloadActivity, and
 * an adaptive banner. onCreate inflates the layout first, then wires the toolbar and button, and
 * then measures the ad container's width in dp and passes that size and the container to
 * AdsProvider.
 */
package com.lanvavex.modfact.metro

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdSize
import com.google.android.material.appbar.MaterialToolbar

class Step3Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step3)

        // supportActionBar stays null until a toolbar is set here, so the two calls below depend
        // on this one.
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.app_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.button_next).setOnClickListener {
            startActivity(Intent(this, DownloadActivity::class.java))
        }

        // This must run after setContentView, because the ad code looks up adViewContainer in the
        // inflated layout.
        initAds()
    }

    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
        // The container still measures 0 wide before its first layout pass, which is the case when
        // this runs from onCreate, so the screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Pixels are converted to dp, for example 1080 px at density 2.75 gives 392 dp after
        // truncation.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Only the banner is set up here. The next button opens DownloadActivity with no interstitial.
     */
    private fun initAds() {
        val adSize = getAdSize()
        val adContainer = findViewById<FrameLayout>(R.id.adViewContainer)
        AdsProvider.initAdView(this, adSize, adContainer)
    }
}
