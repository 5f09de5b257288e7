/*
 * Shows the splash layout, then after a fixed wait opens MainActivity, finishes itself and tries
 * to show an interstitial through AdsProvider.
 */
package com.lanvavex.modfact.metro

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        AdsProvider.initInterstitial(this)
        loadInter()
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun loadInter() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(2000L)
            // The ad state is checked only once, after 2 seconds. If nothing is loaded yet, the
            // code waits 3 more seconds (5 in all) and then takes the same steps without checking
            // again.
            when (AdsProvider.isInterstitialLoaded()) {
                true -> {
                    startMainActivity()
                    // The ad is shown only while this activity is still at least started.
                    // lifecycleScope cancels the coroutine if the activity is destroyed during a
                    // delay, and MainActivity is then never opened.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        AdsProvider.showInterstitial(this@SplashScreenActivity)
                    }
                }
                else -> {
                    delay(3000L)
                    startMainActivity()
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        AdsProvider.showInterstitial(this@SplashScreenActivity)
                    }
                }
            }
        }
    }

}
