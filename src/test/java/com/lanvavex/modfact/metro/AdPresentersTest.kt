/*
 * Checks InterstitialAdPresenter and RewardedAdPresenter directly against the stub ad network
 * under Robolectric. Each load helper sets the stub's error code, starts a load and then runs the
 * main looper, because the stub answers every load in a message posted there. The @After hook
 * clears the code so that later tests get ads again. The two tests then check what loads and shows
 * leave in each presenter's state.
 */
package com.lanvavex.modfact.metro

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StubAdNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules of the presenters that the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class AdPresentersTest {

    private val context = RuntimeEnvironment.getApplication()
    private val request = AdRequest.Builder().build()
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    @After
    fun resetAdNetwork() {
        StubAdNetwork.loadErrorCode = null
    }

    private fun InterstitialAdPresenter.load(errorCode: Int?) {
        StubAdNetwork.loadErrorCode = errorCode
        loadInter(context, request)
        idle()
    }

    private fun RewardedAdPresenter.load(errorCode: Int?) {
        StubAdNetwork.loadErrorCode = errorCode
        loadRewarded(context, request)
        idle()
    }

    @Test
    fun anInterstitialIsShownAtMostOnceAndAFailedLoadDropsTheEarlierAd() {
        val presenter = InterstitialAdPresenter()
        presenter.load(null)
        presenter.showInter(activity)
        // The first show spent the ad, so this second one is expected to find none and log that it
        // wasn't ready.
        presenter.showInter(activity)
        assertFalse(presenter.isLoaded())
        assertTrue(logged(TAG_INTER, "The interstitial ad wasn't ready yet."))

        presenter.load(null)
        assertTrue(presenter.isLoaded())
        // Code 3 is the stub's no-fill failure, and the ad loaded just before must not survive it.
        presenter.load(3)
        assertFalse(presenter.isLoaded())
    }

    @Test
    fun onlyANetworkErrorSetsTheRewardedFlagAndOnlyALoadedAdClearsIt() {
        val presenter = RewardedAdPresenter()
        // Codes 3 (no fill) and 0 (internal) leave the flag as it was; only 2, the network error,
        // sets it, and only a successful load clears it.
        presenter.load(3)
        assertFalse(presenter.isNetworkError())
        presenter.load(2)
        assertTrue(presenter.isNetworkError())
        presenter.load(0)
        assertTrue(presenter.isNetworkError())
        presenter.load(null)
        assertFalse(presenter.isNetworkError())

        var rewards = 0
        // Only the first show has an ad, so the reward listener runs once.
        presenter.showRewarded(activity) { rewards++ }
        presenter.showRewarded(activity) { rewards++ }
        assertFalse(presenter.isLoaded())
        assertEquals(1, rewards)
    }
}
