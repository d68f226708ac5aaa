package ru.velnevan.app

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import ru.velnevan.app.analytics.analytics_service.AnalyticalService
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManager
import ru.velnevan.app.analytics.analytics_service.AppMetricaYandex
import ru.velnevan.app.analytics.analytics_service.FirebaseService
import ru.velnevan.app.analytics.analytics_service.MixpanelTracker
import ru.velnevan.app.api.apiModule
import ru.velnevan.app.models.data.dataModule
import ru.velnevan.app.models.services.servicesModule
import ru.velnevan.app.ui.screenModule
import ru.velnevan.app.ui.uiModule
import ru.velnevan.app.utils.AppLifecycleListener

/**
 * The app's start: Koin with every module the sources declare, the notification channels, the
 * analytics set-up that the trackers expect done before their first call, and the app's visibility
 * that push messages read.
 */
class VelnevanApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@VelnevanApplication)
            modules(apiModule, dataModule, servicesModule, appModule, uiModule)
            modules(screenModule)
        }
        GlobalContext.get().get<AndroidNotificationChannelsManager>().initChannels(this)
        FirebaseService.install(this)
        AnalyticalService.init(AppMetricaYandex(this), MixpanelTracker(this))
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener().lifecycleAppObserver)
    }
}
