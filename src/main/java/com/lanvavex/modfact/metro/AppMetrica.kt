/*
 * An Application subclass that activates the AppMetrica SDK with an API key when the process
 * starts, then turns on automatic activity tracking for every activity.
 */
package com.lanvavex.modfact.metro

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class AppMetrica : Application() {
    override fun onCreate() {
        super.onCreate()

        val apiKey = "YOUR_APPMETRICA_API_KEY"
        val configBuilder = YandexMetricaConfig.newConfigBuilder(apiKey)
        YandexMetrica.activate(applicationContext, configBuilder.build())
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
