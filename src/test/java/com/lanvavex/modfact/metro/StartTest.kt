/*
 * Starts the app the way the launcher does: it takes the manifest's launch intent and builds the
 * activity that the intent names. It then checks the splash screen's timing. The main screen opens
 * after 2 s with an interstitial shown, after 5 s with none when loads fail, and without the ad
 * when the splash is stopped before the 2 s pass.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import com.google.android.gms.ads.StubAdNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app's start, as Android starts it: the manifest's Application, then its launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun resetAdNetwork() {
        StubAdNetwork.loadErrorCode = null
    }

    private fun launch(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        // The package manager resolves the manifest's launcher activity; !! fails the test if none
        // is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup()
    }

    @Test
    fun startOpensMainScreenAfterTwoSecondsAndShowsTheLoadedInterstitial() {
        val splash = launch().get()
        assertTrue(RuntimeEnvironment.getApplication() is AppMetrica)
        assertTrue(splash is SplashScreenActivity)
        // The analytics stub logs "Opened" only once it has been activated. So the Application
        // must have activated it before the splash resumed.
        assertTrue(logged("AppMetrica", "Opened SplashScreenActivity"))

        idle(1999)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(1)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The splash is expected to finish itself, so back doesn't return to it.
        assertTrue(splash.isFinishing)
        assertTrue(logged(TAG_INTER, "Ad showed fullscreen content."))

        // The main screen is built from the splash's intent to check that it comes up with its
        // button shown.
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        assertTrue(mainScreen.findViewById<android.view.View>(R.id.button_next).isShown)
    }

    @Test
    fun withoutAnInterstitialTheMainScreenOpensAfterFiveSecondsWithNoAd() {
        StubAdNetwork.loadErrorCode = 3
        val splash = launch().get()

        idle(4999)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(1)
        assertEquals(MainActivity::class.java.name, openedScreen(splash))
        assertFalse(logged(TAG_INTER, "Ad showed fullscreen content."))
    }

    @Test
    fun aSplashNoLongerStartedOpensTheMainScreenWithoutTheAd() {
        val controller = launch()
        // The splash is paused and stopped before its 2 s have passed.
        controller.pause().stop()

        idle(2000)
        assertEquals(MainActivity::class.java.name, openedScreen(controller.get()))
        assertFalse(logged(TAG_INTER, "Ad showed fullscreen content."))
    }
}
