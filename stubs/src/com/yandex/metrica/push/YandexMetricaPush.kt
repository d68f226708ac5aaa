// Stand-in for com.yandex.android:mobmetricapushlib (AppMetrica Push SDK), which no reachable
// registry serves. Only the member the app calls is here: init(Context), from
// analytics/analytics_service/AppMetricaYandex.kt, right after YandexMetrica.activate. The real
// call registers the app with AppMetrica's push service; this build has no push backend for it,
// so init only records that it ran for that application context.
package com.yandex.metrica.push

import android.content.Context

object YandexMetricaPush {

    @Volatile
    private var initializedContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        initializedContext = context.applicationContext ?: context
    }
}
