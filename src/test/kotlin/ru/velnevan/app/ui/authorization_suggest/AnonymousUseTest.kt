/*
 * Tests an anonymous session, and startAnonymously must run first in each test because it builds
 * the host that tearDown closes. It marks onboarding as watched, waits for the phone login screen,
 * opens the anonymous session through UserAuthorizationService and resets the screen stack to
 * MainScreen. The tests then log in by phone from the profile tab with the server's code and a new
 * PIN, open the booking suggestion and close it, and switch the language from the log-in screen.
 * Koin lookups go through getters, so each use reads the current global container.
 */
package ru.velnevan.app.ui.authorization_suggest

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.ui.login.code.LoginCodeScreen
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.settings.SettingsMainFragment
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.select_language.SelectLanguagePopup

/**
 * Use without an account. In this build (FRANCHISE) the splash opens no anonymous session: only
 * DOCTOR_NEAR's splash calls anonymousAuthorization and then shows the main screen. These tests open
 * that session through the same service call against the backend and show the main screen, then
 * drive what the app offers an anonymous user: AuthorizationSuggest and log-in from it.
 */
@RunWith(RobolectricTestRunner::class)
class AnonymousUseTest {

    private lateinit var host: AppHost
    private val koin get() = GlobalContext.get()
    private val auth get() = koin.get<UserAuthorizationService>()

    @After
    fun tearDown() = host.close()

    private fun startAnonymously() {
        // This is done before the host exists, and the start is then expected to reach the phone
        // login instead of onboarding.
        koin.get<WatchOnBoardingService>().markOnBoardingAsWatched()
        host = AppHost()
        host.runUntil { host.screen is LoginPhoneScreen }
        // blockingAwait blocks until the Completable finishes and rethrows its error, so the
        // session exists before MainScreen is shown.
        auth.anonymousAuthorization().blockingAwait()
        koin.get<ScreensManager>().resetStackAndShowScreen(MainScreen())
        host.runUntil { host.screen is MainScreen }
    }

    @Test
    fun anAnonymousUserIsAskedToLogInInPlaceOfTheProfileAndLogsInFromThere() {
        startAnonymously()
        assertTrue(auth.isAnonymAuthorized())
        assertFalse(auth.isAuthorized())

        host.view<View>(R.id.tProfile).performClick()
        host.runUntil { host.texts().contains("Log in to see your profile and medcards") }
        // The suggestion shown in place of the profile has no back button, but the log-in screen
        // opened from it does.
        assertFalse(host.view<View>(R.id.bBack).isShown)
        host.activity.findViewById<TextView>(R.id.bLogIn).apply { assertEquals("Log in", text.toString()) }.performClick()
        host.runUntil { host.screen is LoginPhoneScreen }
        assertTrue(host.view<View>(R.id.bBack).isShown)

        // The field starts with the prefix "+7 ("; appending 9000000001 gives 79000000001, the
        // demo account.
        host.runUntil { (host.view<View>(R.id.etPhone) as EditText).text.toString() == "+7 (" }
        (host.view<View>(R.id.etPhone) as EditText).append("9000000001")
        host.runUntil { host.screen is LoginCodeScreen }
        (host.view<View>(R.id.etCode) as EditText).setText(koin.get<LoginByPhoneService>().serverReceivedCode)
        host.runUntil { host.screen is CreatePinCodeScreen }
        "1234".forEach { digit -> host.view<View>(AppHost.PIN_KEYS[digit - '0']).performClick() }
        host.runUntil {
            // After log-in, MainScreen shows the settings fragment in its content, the place the
            // profile tab had led to.
            host.screen is MainScreen &&
                host.screen!!.childFragmentManager.findFragmentById(R.id.vgMainScreenContent) is SettingsMainFragment
        }
        assertFalse(auth.isAnonymAuthorized())
        assertTrue(auth.isAuthorized())
    }

    @Test
    fun openedFromABookingTheSuggestionHasABackButtonThatClosesIt() {
        startAnonymously()
        // The suggestion text is the cached translation for this key, passed to newInstance and
        // then expected on screen.
        val text = koin.get<TranslationsRepository>().findTranslationInCache("authorize.suggest.text")

        koin.get<ScreensManager>().showScreen(AuthorizationSuggestWrapperFragment.newInstance(text))
        host.runUntil { host.screen is AuthorizationSuggestWrapperFragment }
        assertTrue(host.texts(host.screen!!.requireView()).contains("Log in to book a doctor"))
        host.view<View>(R.id.bBack).performClick()

        host.runUntil { host.screen is MainScreen }
    }

    @Test
    fun onTheLogInScreenFromTheSuggestionAnotherLanguageReloadsTheTranslations() {
        startAnonymously()
        host.view<View>(R.id.tProfile).performClick()
        host.runUntil { host.activity.findViewById<View>(R.id.bLogIn)?.isShown == true }
        host.activity.findViewById<View>(R.id.bLogIn).performClick()
        host.runUntil { host.screen is LoginPhoneScreen }
        // EN is the selected language before the switch.
        assertEquals("EN", (host.view<View>(R.id.tvSelectedLanguageRight) as TextView).text.toString())

        host.view<View>(R.id.tvSelectedLanguageRight).performClick()
        host.runUntil { host.screen is SelectLanguagePopup }
        assertEquals("Search languages", host.view<EditText>(R.id.etSearch).hint.toString())
        // single fails unless exactly one row shows its check mark, and that mark must have a
        // drawable.
        assertNotNull(host.lists().single().children.map { it.findViewById<ImageView>(R.id.ivChecked) }.single { it.isShown }.drawable)
        host.runUntil { host.clickRow("Русский") }
        host.runUntil { host.screen is LoginPhoneScreen }

        // The label changes to RU only after the popup closes and the log-in screen is shown
        // again.
        host.runUntil { (host.view<View>(R.id.tvSelectedLanguageRight) as TextView).text.toString() == "RU" }
        host.view<View>(R.id.bBack).performClick()
        // Back returns to MainScreen, whose log-in button now reads Войти from the reloaded
        // translations.
        host.runUntil { host.screen is MainScreen && host.activity.findViewById<TextView>(R.id.bLogIn).text.toString() == "Войти" }
    }
}
