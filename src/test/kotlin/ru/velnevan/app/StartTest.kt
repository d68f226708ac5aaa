/*
 * Drives the app through AppHost from launch until the splash screen is gone, and checks where it
 * lands. A fresh start reaches on-boarding. A start whose countries request fails once still gets
 * there. A start whose palette request always fails gets there with the app's own colour for
 * LEAD2. Each test assigns host, which tearDown closes.
 */
package ru.velnevan.app

import android.graphics.Color
import backend.BackendServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.ui.on_boarding.OnBoardingScreen
import ru.velnevan.app.ui.splash.SplashScreen
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var host: AppHost

    @After
    fun tearDown() = host.close()

    @Test
    fun theAppStartsOnTheSplashScreenWhichHandsANewUserToOnBoarding() {
        host = AppHost()
        assertTrue(host.screen is SplashScreen)

        host.runUntil { host.screen !is SplashScreen }

        assertTrue("${host.screen}", host.screen is OnBoardingScreen)
    }

    @Test
    fun aStartStepThatFailsIsLoadedAgain() {
        val server = BackendServer().start()
        val failed = AtomicBoolean(false)
        // The countries' call fails once, then answers as the backend does.
        server.page("GET", "/api/v1/countries") {
            // getAndSet returns the previous flag. The first call reads false and sets true, so it
            // answers 500; every later call reads true and gets the catalogue's countries in a
            // success envelope.
            if (failed.getAndSet(true)) MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JsonObject().apply {
                    addProperty("success", true)
                    add("data", JsonArray().apply { server.catalogue.list("countries").forEach(::add) })
                }.toString())
            else MockResponse().setResponseCode(500)
        }
        host = AppHost(server)

        host.runUntil { host.screen !is SplashScreen }

        // This is true only if the countries handler ran at least once, so the failing answer was
        // served before on-boarding appeared.
        assertTrue(failed.get())
        assertTrue("${host.screen}", host.screen is OnBoardingScreen)
    }

    @Test
    fun withoutThePaletteTheAppStartsOnItsOwnColours() {
        val server = BackendServer().start()
        server.page("GET", "/api/v1/mobile-palettes") { MockResponse().setResponseCode(500) }
        host = AppHost(server)

        host.runUntil { host.screen !is SplashScreen }

        assertTrue("${host.screen}", host.screen is OnBoardingScreen)
        assertEquals(Color.parseColor("#1565C0"), GlobalContext.get().get<ThemeRepository>().findColor(ColorCodes.LEAD2))
    }
}
