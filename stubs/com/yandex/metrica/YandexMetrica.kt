// Stand-in for the AppMetrica analytics SDK: the served one refuses the app's placeholder key and
// its service can't be reached here. Activation keeps the config; auto-tracking logs each activity
// the app opens, once activated.
package com.yandex.metrica

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

class YandexMetricaConfig private constructor(val apiKey: String) {
    class Builder internal constructor(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    private const val TAG = "AppMetrica"
    private var config: YandexMetricaConfig? = null

    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        this.config = config
        Log.i(TAG, "Activated")
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (config != null) Log.i(TAG, "Opened ${activity.javaClass.simpleName}")
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
