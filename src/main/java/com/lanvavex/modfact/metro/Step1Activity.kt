/*
 * Presents the first step screen with an anchored adaptive banner and a button that moves on to
 * Step2Activity behind an interstitial. onCreate sets up the toolbar and the button, then sizes
 * the banner from its container and hands it to AdsProvider. On each tap, showNextScreen covers
 * the screen with a loading overlay, opens the next step and shows the interstitial. It does this
 * at once if an ad is loaded, or after a 3.5 second wait if not, and then asks AdsProvider for
 * another load.
 */
package com.lanvavex.modfact.metro

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdSize
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Step1Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step1)

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.app_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.button_next).setOnClickListener {
            showNextScreen(Intent(applicationContext, Step2Activity::class.java))
        }

        initAds()
    }

    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
        // The width is 0 when the container has not been laid out yet, as in onCreate, so the full
        // screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The banner size call takes dp. For example, 1080 px at density 2.75 gives 392.7, which
        // is truncated to 392.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun initAds() {
        AdsProvider.initInterstitial(this)

        val adSize = getAdSize()
        val adContainer = findViewById<FrameLayout>(R.id.adViewContainer)
        AdsProvider.initAdView(this, adSize, adContainer)
    }

    private fun showNextScreen(intent: Intent) {
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE

        when (AdsProvider.isInterstitialLoaded()) {
            true -> {
                startActivity(intent)
                AdsProvider.showInterstitial(this)
                findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
            }
            else -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(3500L)
                    startActivity(intent)
                    // After the wait the activity may be in the background; the ad is then
                    // skipped, but the next screen still opens.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        AdsProvider.showInterstitial(this@Step1Activity)
                    }
                    findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                }
            }
        }

        AdsProvider.loadInterstitial(this)
    }
}
