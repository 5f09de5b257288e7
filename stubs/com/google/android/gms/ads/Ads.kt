// Stand-in for the Google Mobile Ads SDK, which is not served in the version this code calls and
// whose ad network can't be reached here: only the members the app calls. Loads answer later on the
// main looper, as the real SDK does; StubAdNetwork.loadErrorCode lets a test make them fail.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

/** The stand-in's ad network. Only tests set it. */
object StubAdNetwork {
    /** null: every load brings an ad; else every load fails with this code (0 internal, 2 network, 3 no fill). */
    var loadErrorCode: Int? = null

    internal fun load(onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        val code = loadErrorCode
        Handler(Looper.getMainLooper()).post {
            if (code == null) onLoaded() else onFailed(LoadAdError(code, "Stand-in load failed with code $code"))
        }
    }

    /** A full-screen ad reports itself shown, then whatever it grants, then dismissed. */
    internal fun show(callback: FullScreenContentCallback?, onShown: () -> Unit = {}) {
        callback?.onAdShowedFullScreenContent()
        onShown()
        callback?.onAdDismissedFullScreenContent()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    val responseInfo: String? = null
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

/** Width and height in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        /** Keeps a standard banner's 320 x 50 proportion, from 50 to 90 dp high. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width * 50 / 320).coerceIn(50, 90))
    }
}

/** A plain box of the banner's size, filled with a solid colour once a load brings an ad. */
class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adSize: AdSize? = null

    fun loadAd(adRequest: AdRequest) {
        StubAdNetwork.load({ setBackgroundColor(Color.rgb(255, 193, 7)) }, {})
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val density = resources.displayMetrics.density
        setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
    }
}
