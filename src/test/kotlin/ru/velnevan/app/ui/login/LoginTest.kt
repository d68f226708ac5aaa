/*
 * Checks logging in by phone from a signed-out app: the phone mask for each country, the code the
 * backend replacement sent, the SMS consent path, a wrong code, and resending after the timer.
 * Every test goes through openLogIn, which steps through on-boarding to the phone screen.
 * enterPhone then types digits and waits for the code screen that a filled mask opens. The
 * expected code is read from LoginByPhoneService.serverReceivedCode. When a test swaps RxJava's
 * computation scheduler, tearDown clears the handler before closing the host and stopping Koin.
 */
package ru.velnevan.app.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.registration_flow.RegistrationFlow
import ru.velnevan.app.models.services.registration_flow.RegistrationFlowNavigator
import ru.velnevan.app.ui.login.code.LoginCodeScreen
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.on_boarding.OnBoardingScreen
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.profile_check.ProfileCheckRegistrationScreen
import ru.velnevan.app.ui.select_country.SelectCountryPopup
import java.util.concurrent.TimeUnit

/** Log-in by phone, from the log-in screen that on-boarding leads to, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var host: AppHost
    /**
     * These are getters, so each read asks GlobalContext anew, and they are read only after
     * openLogIn has started the app.
     */
    private val koin get() = GlobalContext.get()
    private val login get() = koin.get<LoginByPhoneService>()

    @After
    fun tearDown() {
        RxJavaPlugins.setComputationSchedulerHandler(null)
        if (::host.isInitialized) host.close()
        stopKoin()
    }

    private fun openLogIn() {
        // A plain AppHost, not loggedIn(), so the app starts at on-boarding.
        host = AppHost()
        host.runUntil { host.screen is OnBoardingScreen }
        // Three Next clicks pass the on-boarding pages.
        repeat(3) { host.view<View>(R.id.bNext).performClick() }
        host.runUntil { host.screen is LoginPhoneScreen }
        // The phone field is prefilled with the country code, and typing starts only after that.
        host.runUntil { host.view<EditText>(R.id.etPhone).text.isNotEmpty() }
    }

    /** Types the phone's digits after the country code; a filled mask sends it by itself. */
    private fun enterPhone(digits: String) {
        // append adds to the prefilled country code instead of replacing it.
        host.view<EditText>(R.id.etPhone).append(digits)
        host.runUntil { host.screen is LoginCodeScreen }
    }

    private fun enterCode(code: String) = host.view<EditText>(R.id.etCode).setText(code)

    @Test
    fun aNewUserLogsInWithTheCodeTheServerSentAndLandsOnTheRegistrationFlow() {
        openLogIn()
        assertEquals("+7 (", host.view<EditText>(R.id.etPhone).text.toString())

        host.view<EditText>(R.id.etPhone).append("9001234567")
        // Ten digits fill the mask, so 9001234567 becomes +7 (900) 123-45-67.
        assertEquals("+7 (900) 123-45-67", host.view<EditText>(R.id.etPhone).text.toString())
        host.runUntil { host.screen is LoginCodeScreen }
        // !! requires that the service has recorded the code the server was asked to send.
        enterCode(login.serverReceivedCode!!)
        host.runUntil { host.screen is ProfileCheckRegistrationScreen }

        // A new number goes on through the franchise phone flow.
        assertEquals(RegistrationFlow.FRANCHISE_PHONE, koin.get<RegistrationFlowNavigator>().flow)
    }

    @Test
    fun aRegisteredUserSkipsRegistrationAndGoesOnToCreateAPin() {
        openLogIn()

        enterPhone("9000000001") // the catalogue's account with a filled profile
        // Play services (which holds the sending permission) hands over the SMS through the user-consent prompt.
        shadowOf(host.activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // The broadcast reports success and carries the consent intent, which the app is expected
        // to start for a result.
        host.activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent")))
        var prompt: ShadowActivity.IntentForResult? = null
        // Each check takes the next activity started for a result, and the first one found is the
        // consent prompt.
        host.runUntil { prompt = shadowOf(host.activity).nextStartedActivityForResult; prompt != null }
        // The prompt answers with a message that holds the code among other words, so the app has
        // to pick the code out.
        shadowOf(host.activity).receiveResult(prompt!!.intent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Ваш код ${login.serverReceivedCode} для входа"))

        host.runUntil { host.screen is CreatePinCodeScreen }
    }

    @Test
    fun aWrongCodeIsRefusedAndMarked() {
        openLogIn()
        enterPhone("9001234567")

        // This is the right code plus one, wrapped to four digits: 0420 gives 0421 and 9999 gives
        // 0000, so it never equals a four-digit right code.
        enterCode(((login.serverReceivedCode!!.toInt() + 1) % 10000).toString().padStart(4, '0'))
        host.runUntil { ShadowToast.getTextOfLatestToast() == "Wrong code" }

        assertTrue(host.screen is LoginCodeScreen)
        // A refused code is coloured with the theme's ACCENT2 colour.
        assertEquals(koin.get<ThemeRepository>().findColor(ColorCodes.ACCENT2), host.view<EditText>(R.id.etCode).currentTextColor)
    }

    @Test
    fun theCodeCanBeSentAgainOnceTheTimerRunsOut() {
        val clock = TestScheduler()
        // Installed before the app starts, so every computation scheduler the app asks for is this
        // one clock, which moves only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        openLogIn()
        enterPhone("9001234567")
        val resend = host.view<TextView>(R.id.bResendCode)
        // With the clock not yet advanced, the timer shows its start value.
        host.runUntil { host.view<TextView>(R.id.tvTimer).text == "00:60" }
        assertFalse(resend.isShown)

        // Sixty seconds of virtual time run the timer out.
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        host.runUntil { resend.isShown }
        resend.performClick()
        host.runUntil { host.view<TextView>(R.id.tvTitle).text == "Enter the code from the SMS" }
        // This is read after the resend, so it is the code of the new request.
        enterCode(login.serverReceivedCode!!)

        host.runUntil { host.screen is ProfileCheckRegistrationScreen }
    }

    @Test
    fun theChosenCountrysMaskFormatsThePhone() {
        openLogIn()
        val phone = host.view<EditText>(R.id.etPhone)
        val country = host.view<TextView>(R.id.tvCountry)

        country.performClick()
        host.runUntil { countryRow("Беларусь") != null }
        val popup = host.fragments().single { it is SelectCountryPopup }.requireView()
        assertEquals("Search countries", popup.findViewById<EditText>(R.id.etSearch).hint.toString())
        // A tap on the sheet's blank top, right of its cross, leaves it open.
        popup.findViewById<View>(R.id.bClose).let { host.tap(it, it.width * 2f, it.height / 2f) }
        // The tap lands at twice the cross's width from its left edge, outside the cross. After
        // twenty host steps the popup must still be shown.
        repeat(20) { host.step() }
        assertTrue(popup.isShown)
        countryRow("Беларусь")!!.performClick()
        // Choosing a country replaces the prefix with that country's code.
        host.runUntil { phone.text.toString() == "+375 (" }
        phone.append("291234567")

        // Nine digits fill this mask, so 291234567 becomes +375 (29) 123-45-67.
        assertEquals("+375 (29) 123-45-67", phone.text.toString())
        assertEquals("Беларусь", country.text)
        host.runUntil { host.screen is LoginCodeScreen }
    }

    /** The clickable row of the country popup that shows [name]. */
    private fun countryRow(name: String): View? {
        // Only fragments of the activity's own manager are searched, and with no popup yet the
        // result is null.
        val popup = host.activity.supportFragmentManager.fragments.filterIsInstance<SelectCountryPopup>().firstOrNull()
        // The elvis returns null when the popup has no view or no view in it shows the name.
        var row: View? = popup?.view?.let { findText(it, name) } ?: return null
        // Climbs to the first ancestor with a click listener, and ends at null if there is none.
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        return row
    }

    /**
     * Visibility is not checked, so hidden views can match as well.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
