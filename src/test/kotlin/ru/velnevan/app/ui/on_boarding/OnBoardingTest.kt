/*
 * Starts the app fresh against the backend server and follows the splash screen into on-boarding
 * and then log-in. pageThroughOnBoarding waits for each page's text, taps Next twice, then taps
 * the button that reads Start, and ends on the phone log-in screen. One test checks that the
 * splash has stored an app token and a theme colour before on-boarding shows. Another starts a
 * second run on the same server after on-boarding was finished. A third feeds the server data with
 * an empty onBoarding list.
 */
package ru.velnevan.app.ui.on_boarding

import android.widget.TextView
import backend.BackendServer
import backend.Catalogue
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.splash.SplashScreen
import java.io.File

/** First start: the splash loads the app's data from the backend and hands a new user to on-boarding, then to log-in. */
@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {

    /**
     * Set inside each test, so tearDown checks isInitialized before closing it.
     */
    private lateinit var host: AppHost
    /**
     * Resolved from GlobalContext on every access, so it reads the Koin context that the current
     * AppHost started.
     */
    private val koin get() = GlobalContext.get()

    @After
    fun tearDown() {
        if (::host.isInitialized) host.close()
        stopKoin()
    }

    /**
     * Looks up the button on the current screen at each call, since the screen's view changes
     * between pages.
     */
    private fun next(): TextView = host.screen!!.requireView().findViewById(R.id.bNext)

    private fun pageThroughOnBoarding() {
        host.runUntil { host.screen is OnBoardingScreen && host.texts().contains("Врач онлайн") }
        next().performClick()
        host.runUntil { host.texts().contains("Запись в клинику") }
        next().performClick()
        // The last page's button reads Start instead of Next, and tapping it leaves on-boarding.
        host.runUntil { next().text == "Start" }
        next().performClick()
        host.runUntil { host.screen is LoginPhoneScreen }
    }

    @Test
    fun theSplashLoadsTheAppsDataAndANewUserPagesThroughOnBoardingToLogIn() {
        host = AppHost()
        host.runUntil { host.screen is OnBoardingScreen }

        assertNotNull(koin.get<AppAuthorizationService>().getToken())
        // The LEAD1 colour must already be known to the theme repository when on-boarding shows,
        // which shows the splash loaded the theme data first.
        assertEquals(0xFFE3F2FD.toInt(), koin.get<ThemeRepository>().findColor(ColorCodes.LEAD1))
        assertEquals("Next", next().text)
        pageThroughOnBoarding()
    }

    @Test
    fun onBoardingOnceWatchedIsSkippedOnTheNextStart() {
        host = AppHost()
        pageThroughOnBoarding()
        // Finishing the activity ends the first run. The second AppHost is built on the same
        // server object.
        host.activity.finish()

        host = AppHost(host.server)
        // Waits only until the splash is gone and then asserts which screen followed, so a wrong
        // screen fails with its name instead of a timeout.
        host.runUntil { host.screen !is SplashScreen }

        assertTrue("${host.screen}", host.screen is LoginPhoneScreen)
    }

    @Test
    fun withoutOnBoardingPagesTheSplashGoesStraightToLogIn() {
        val data = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject
        // Replacing onBoarding with an empty array leaves the splash no pages to show.
        data.add("onBoarding", JsonArray())
        host = AppHost(BackendServer(Catalogue(data, File("stubs/backend/files"))).start())

        host.runUntil { host.screen !is SplashScreen }

        assertTrue("${host.screen}", host.screen is LoginPhoneScreen)
    }
}
