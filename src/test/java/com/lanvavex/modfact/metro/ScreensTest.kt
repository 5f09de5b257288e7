/*
 * Clicks through the main screen and each step under Robolectric, checking which screen each
 * opens, when, and whether an interstitial is shown on the way. Timing is checked by advancing the
 * main looper with idle() to 1 ms before the expected delay and then to the delay itself. The
 * up-arrow test swaps in UpNavigationShadow to catch the parent intent. The banner test reads the
 * AdView that each screen puts in its container.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.StubAdNetwork
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity

/** The main screen and the steps, clicked through as a user does. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @After
    fun resetAdNetwork() {
        StubAdNetwork.loadErrorCode = null
    }

    private fun clickNext(screen: Activity) = screen.findViewById<Button>(R.id.button_next).performClick()

    @Test
    fun mainScreenButtonOpensStep1() {
        val main = open(MainActivity::class.java)
        clickNext(main)
        assertEquals(Step1Activity::class.java.name, openedScreen(main))
    }

    @Test
    fun step1OpensStep2AndShowsTheLoadedInterstitialAtOnce() {
        val step1 = open(Step1Activity::class.java)
        val toolbar = step1.findViewById<MaterialToolbar>(R.id.toolbar)
        assertEquals(step1.getString(R.string.app_name), toolbar.title)
        // No idle() has run, so the load that opening the screen started must already have been
        // answered during setup.
        assertTrue(AdsProvider.isInterstitialLoaded())

        clickNext(step1)
        assertEquals(Step2Activity::class.java.name, openedScreen(step1))
        assertTrue(logged(TAG_INTER, "Ad showed fullscreen content."))
        assertEquals(View.GONE, step1.findViewById<View>(R.id.loadingLayout).visibility)
        // The shown ad is spent; the tap has asked for the next one.
        assertFalse(AdsProvider.isInterstitialLoaded())
        // Running the looper delivers the stub's answer to the load that the tap started.
        idle()
        assertTrue(AdsProvider.isInterstitialLoaded())
    }

    @Test
    fun withoutAnInterstitialStep1ShowsTheOverlayAndOpensStep2After3500ms() {
        // Loads fail only while the screen is created, so it opens with no interstitial. Loads
        // succeed again before the tap.
        StubAdNetwork.loadErrorCode = 3
        val step1 = open(Step1Activity::class.java)
        val loading = step1.findViewById<View>(R.id.loadingLayout)
        StubAdNetwork.loadErrorCode = null

        clickNext(step1)
        assertEquals(View.VISIBLE, loading.visibility)
        // 3499 ms is 1 ms short of the expected wait.
        idle(3499)
        assertNull(openedScreen(step1))
        idle(1)
        assertEquals(Step2Activity::class.java.name, openedScreen(step1))
        // The ad that the tap asked for came during the wait.
        assertTrue(logged(TAG_INTER, "Ad showed fullscreen content."))
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun step2OpensStep3WithNoInterstitial() {
        val step2 = open(Step2Activity::class.java)
        clickNext(step2)
        // The test waits 5 s so that any delayed start has run before it checks that step 3 opened
        // with no ad shown.
        idle(5000)
        assertEquals(Step3Activity::class.java.name, openedScreen(step2))
        assertFalse(logged(TAG_INTER, "Ad showed fullscreen content."))
    }

    @Test
    fun step3OpensDownload() {
        val step3 = open(Step3Activity::class.java)
        clickNext(step3)
        assertEquals(DownloadActivity::class.java.name, openedScreen(step3))
    }

    @Test
    @Config(shadows = [UpNavigationShadow::class])
    fun upArrowReturnsToTheScreenBefore() {
        // Each screen is mapped to the screen that its up arrow is expected to return to.
        mapOf(
            Step1Activity::class.java to MainActivity::class.java,
            Step2Activity::class.java to Step1Activity::class.java,
            Step3Activity::class.java to Step2Activity::class.java,
            DownloadActivity::class.java to Step3Activity::class.java,
        ).forEach { (screen, parent) ->
            val activity = open(screen)
            val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)
            (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
            assertEquals(parent.name, Shadow.extract<UpNavigationShadow>(activity).upIntent?.component?.className)
        }
    }

    @Test
    fun bannersAreAsWideAsTheScreenBeforeLayout() {
        listOf(Step1Activity::class.java, Step2Activity::class.java, Step3Activity::class.java, DownloadActivity::class.java)
            .forEach { screen ->
                val activity = open(screen)
                val container = activity.findViewById<FrameLayout>(R.id.adViewContainer)
                assertEquals(View.VISIBLE, container.visibility)
                val metrics = activity.resources.displayMetrics
                // Before layout the container's width is 0, so each banner is expected to be the
                // screen width in dp. For example, 1080 px at density 3.0 gives 360.
                assertEquals((metrics.widthPixels / metrics.density).toInt(), (container.getChildAt(0) as AdView).adSize!!.width)
            }
    }
}

/**
 * Up navigation ends in Android's activity manager, which Robolectric leaves out: this keeps the
 * intent that Activity.navigateUpTo hands it.
 */
@Implements(Activity::class)
class UpNavigationShadow : ShadowActivity() {
    var upIntent: Intent? = null

    @Implementation
    protected fun navigateUpTo(intent: Intent): Boolean {
        upIntent = intent
        return true
    }
}
