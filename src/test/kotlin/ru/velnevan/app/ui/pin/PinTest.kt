/*
 * Covers PIN creation after phone log-in and the PIN wall that covers MainActivity when the user
 * comes back. Leaving the app is simulated by stopping and restarting the activity controller
 * while Joda-Time's clock is moved forward by the offset kept in away; tearDown puts the clock
 * back to system time. The wall is whatever fragment sits in vgPinCodeWallContainer, read again on
 * every access. type taps keypad buttons on any fragment and lets the host advance after each tap.
 * Robolectric's biometric shadows decide whether biometrics are enrolled and how a prompt ends.
 */
package ru.velnevan.app.ui.pin

import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.models.services.pin_code.PinCodeService
import ru.velnevan.app.ui.login.code.LoginCodeScreen
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.on_boarding.OnBoardingScreen
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.pin.enter.EnterPinCodeScreen
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PinTest {

    /**
     * Created in logIn, or replaced when a test starts the app again on the same server.
     */
    private lateinit var host: AppHost
    private val koin get() = GlobalContext.get()
    /**
     * Total time away so far. setCurrentMillisOffset takes an offset from the real clock rather
     * than an increment, so each leaveFor adds to this sum; two calls of leaveFor(6) set offsets
     * of 6 and then 12 minutes.
     */
    private var away = 0L

    @After
    fun tearDown() {
        // Restores the real clock so the shifted time does not carry into later tests.
        DateTimeUtils.setCurrentMillisSystem()
        host.close()
    }

    /**
     * Null when no fragment is in the wall container, which is how the tests tell that the wall
     * has closed.
     */
    private val wall: Fragment? get() = host.activity.supportFragmentManager.findFragmentById(R.id.vgPinCodeWallContainer)

    private fun field(id: Int): EditText = host.screen!!.requireView().findViewById(id)

    /** The catalogue's demo user, whose profile the server holds, logs in by phone with the code the server sent. */
    private fun logIn() {
        // Marked before the host starts, so the app skips on-boarding and goes to phone log-in.
        koin.get<WatchOnBoardingService>().markOnBoardingAsWatched()
        host = AppHost()
        // Waits until the phone field holds its "+7 (" prefix, so the digits appended next follow
        // it.
        host.runUntil { host.screen is LoginPhoneScreen && field(R.id.etPhone).text.toString() == "+7 (" }
        field(R.id.etPhone).append("9000000001")
        host.runUntil { host.screen is LoginCodeScreen }
        // Enters the code that LoginByPhoneService reports in serverReceivedCode, which moves the
        // app on to PIN creation.
        field(R.id.etCode).setText(koin.get<LoginByPhoneService>().serverReceivedCode)
        host.runUntil { host.screen is CreatePinCodeScreen }
    }

    private fun logInAndCreatePin() {
        logIn()
        type(host.screen!!, "1234")
        host.runUntil { host.screen is MainScreen }
    }

    /** Taps the keypad of [screen]: digits, and '<' for the delete key. */
    private fun type(screen: Fragment, keys: String) = keys.forEach { key ->
        screen.requireView().findViewById<View>(if (key == '<') R.id.bDelete else AppHost.PIN_KEYS[key - '0']).performClick()
        // The condition is always true; the call is made only to let the host handle each tap
        // before the next.
        host.runUntil { true }
    }

    /** The user leaves the app (MainActivity stops) and comes back [minutes] later. */
    private fun leaveFor(minutes: Long) {
        // pause().stop() followed by restart().resume() replays leaving and returning, with the
        // clock moved forward in between.
        host.controller.pause().stop()
        away += TimeUnit.MINUTES.toMillis(minutes)
        DateTimeUtils.setCurrentMillisOffset(away)
        host.controller.restart().resume()
        host.runUntil { true }
    }

    private fun fingerprint(): View = wall!!.requireView().findViewById(R.id.bFingerprint)

    private fun biometricsEnrolled(enrolled: Boolean) =
        Shadow.extract<ShadowBiometricManager>(host.activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(enrolled)

    @Test
    fun aPinIsCreatedAfterLogInAndOnReturnTheWallRefusesAWrongPinAndOpensOnTheRightOne() {
        logIn()
        // The delete key removes the 5, so the PIN created is 1234, which the tests enter later.
        type(host.screen!!, "125<34")
        host.runUntil { host.screen is MainScreen }

        // Six minutes away is enough to bring up the wall, which greets the demo user by the name
        // in the server's profile.
        leaveFor(6)
        host.runUntil { wall is EnterPinCodeScreen && host.texts(wall!!.requireView()).contains("Hello, Анна!") }
        type(wall!!, "4321")
        // A wrong PIN only raises a toast; the wall stays up.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast())
        assertTrue(wall is EnterPinCodeScreen)
        type(wall!!, "1234")
        host.runUntil { wall == null }
        assertTrue(host.screen is MainScreen)
    }

    @Test
    fun theWallAsksOnlyAfterFiveMinutesAwayAndAtOnceWhenTheAppStartsAgain() {
        logInAndCreatePin()

        // Four minutes away is not enough, so no wall appears.
        leaveFor(4)
        assertNull(wall)

        // Destroying the activity and starting a new host on the same server counts as a fresh
        // start, and the wall shows at once with no time away.
        host.controller.pause().stop().destroy()
        host = AppHost(host.server)
        host.runUntil { wall is EnterPinCodeScreen }
        assertTrue(host.screen is MainScreen)
    }

    @Test
    fun theFingerprintIsOfferedOnlyWhenTheDeviceHasBiometricsAndOnlyAMatchOpensTheWall() {
        logInAndCreatePin()

        biometricsEnrolled(false)
        leaveFor(6)
        host.runUntil { wall is EnterPinCodeScreen }
        // With no biometrics enrolled, the fingerprint button is hidden.
        assertFalse(fingerprint().isShown)
        type(wall!!, "1234")
        host.runUntil { wall == null }

        biometricsEnrolled(true)
        leaveFor(6)
        host.runUntil { wall is EnterPinCodeScreen && fingerprint().isShown }
        fingerprint().performClick()
        host.runUntil { ShadowBiometricPrompt.getCurrentPrompt() != null }
        assertEquals("Fingerprint sign-in", ShadowBiometricPrompt.getCurrentPrompt()!!.title)
        // A failed match leaves the wall up; only the successful authentication below removes it.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        host.runUntil { true }
        assertTrue(wall is EnterPinCodeScreen)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        host.runUntil { wall == null }
    }

    @Test
    fun forgotPinLogsTheUserOutAndTheAppStartsOverFromOnBoarding() {
        logInAndCreatePin()
        leaveFor(6)
        host.runUntil { wall is EnterPinCodeScreen }

        // Forgot PIN removes the wall, logs the user out, clears the PIN and sends the app back to
        // on-boarding.
        wall!!.requireView().findViewById<View>(R.id.bForgotPassword).performClick()
        host.runUntil { wall == null && host.screen is OnBoardingScreen }
        assertFalse(koin.get<UserAuthorizationService>().isAuthorized())
        assertFalse(koin.get<PinCodeService>().hasPin())
    }
}
