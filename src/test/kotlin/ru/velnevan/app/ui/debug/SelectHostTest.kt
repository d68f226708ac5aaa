/*
 * Drives the debug host picker, reached from the profile tab of a signed-in app, and checks that
 * choosing another host both stores that host and signs the user out. The host is created inside
 * the test, so the lateinit field is set before tearDown closes it. tearDown then resets every
 * RxJava plugin hook the test installed and stops Koin, whose GlobalContext the test reads its
 * services from.
 */
package ru.velnevan.app.ui.debug

import android.view.View
import android.widget.ImageView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.models.data.hosts.repository.HostsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.ui.debug.select_host.SelectHostDebugScreen

@RunWith(RobolectricTestRunner::class)
class SelectHostTest {

    private lateinit var host: AppHost

    @After
    fun tearDown() {
        host.close()
        RxJavaPlugins.reset()
        stopKoin()
    }

    @Test
    fun choosingAnotherHostWritesTheHostSettingAndLogsOut() {
        host = AppHost.loggedIn()
        host.view<View>(R.id.tProfile).performClick()
        host.runUntil { host.activity.findViewById<View>(R.id.vgHost) != null }
        // The debug section is hidden in this build; its row still opens the screen.
        host.activity.findViewById<View>(R.id.vgHost).performClick()
        host.runUntil { host.screen is SelectHostDebugScreen && host.texts().contains("gamma-health.example") }
        assertNotNull(host.view<ImageView>(R.id.ivChecked).drawable) // the current host's check mark

        // The app ends its process 500 ms after the change: the test's clock never gets there.
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
        // The computation handler above gives every request its own fresh TestScheduler, and
        // nothing advances any of them, so the click's delayed work never runs. Only the logout
        // and the stored host are checked.
        host.clickRow("gamma-health.example")
        val auth = GlobalContext.get().get<UserAuthorizationService>()
        host.runUntil { !auth.isAuthorized() }
        assertEquals("gamma-health.example", GlobalContext.get().get<HostsRepository>().getCurrentHost())
    }
}
