package ru.velnevan.app

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.analytics.analytics_service.AppMetricaYandex
import ru.velnevan.app.analytics.analytics_service.FirebaseService
import ru.velnevan.app.analytics.analytics_service.MixpanelTracker
import ru.velnevan.app.api.apiModule
import ru.velnevan.app.models.data.dataModule

/**
 * The app's start: Koin with every module the sources declare, and the analytics set-up that the
 * trackers expect done before their first call. servicesModule (models/services/ServicesDI.kt) and
 * appModule (AppDI.kt) bind UI classes and join once the UI is in the build.
 */
class VelnevanApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@VelnevanApplication)
            modules(apiModule, dataModule)
        }
        FirebaseService.install(this)
        AnalyticalService.init(AppMetricaYandex(this), MixpanelTracker(this))
    }
}
