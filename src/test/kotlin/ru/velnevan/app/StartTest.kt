package ru.velnevan.app

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.ui.on_boarding.OnBoardingScreen
import ru.velnevan.app.ui.splash.SplashScreen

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
}
