/*
 * Drives the app under Robolectric through the registration steps that follow a phone login, and
 * checks both the screens and what the backend replacement's accounts end up holding. Each test
 * first calls logIn, which creates the AppHost and stops on the profile-check screen once its
 * field rows are laid out. The field, type and pick helpers then work on those rows, and
 * fillRequiredFields uses them to fill the four values the first test asserts. Taps go through
 * click by id or by shown text, and every wait is a host.runUntil on the current screen or on
 * server data. The contact-phone test swaps RxJava's computation scheduler, which tearDown resets.
 */
package ru.velnevan.app.ui.registration

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.base.screens_manager.ScreensManager
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.confirm_phone.ConfirmPhoneService
import ru.velnevan.app.models.services.login.LoginByPhoneService
import ru.velnevan.app.models.services.on_boarding.WatchOnBoardingService
import ru.velnevan.app.ui.login.code.LoginCodeScreen
import ru.velnevan.app.ui.documents.DocumentsScreen
import ru.velnevan.app.ui.documents.details.DocumentDetailsScreen
import ru.velnevan.app.ui.login.phone.LoginPhoneScreen
import ru.velnevan.app.ui.pin.create.CreatePinCodeScreen
import ru.velnevan.app.ui.registration.confirm_phone.ConfirmPhoneRegistrationScreen
import ru.velnevan.app.ui.registration.esia.EsiaRegistrationScreen
import ru.velnevan.app.ui.registration.profile_check.ProfileCheckRegistrationScreen
import ru.velnevan.app.ui.registration.promo_code.EnterPromoCodeRegistrationScreen
import ru.velnevan.app.views.EditTextWithTitleDrView
import ru.velnevan.app.views.TextViewWithTitleDrView
import java.util.concurrent.TimeUnit

/** The registration steps of this (franchise) build, after a new user logs in by phone. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private lateinit var host: AppHost
    /**
     * A getter, so every use reads GlobalContext afresh rather than keeping one Koin instance for
     * the whole test.
     */
    private val koin get() = GlobalContext.get()

    @After
    fun tearDown() {
        host.close()
        // Clears the computation scheduler handler set by the contact-phone test, so its
        // TestScheduler cannot stall timers in later tests.
        RxJavaPlugins.reset()
    }

    private fun click(id: Int) = host.view<View>(id).performClick()

    private fun texts() = host.texts(host.screen!!.requireView())

    /** Clicks what holds the text shown. */
    private fun click(text: String) {
        // Depth-first search for the first TextView whose whole text equals the one given; a
        // partial match does not count.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var target = find(host.screen!!.requireView())!!
        // The label usually has no listener of its own, so this climbs to the nearest ancestor
        // that has one, such as the row holding it.
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
    }

    /** Logs in by phone from the app's start and waits for the profile fields that registration asks for. */
    private fun logIn(digits: String) {
        // Marked before AppHost is created so the app opens at the phone login instead of the
        // onboarding pages.
        koin.get<WatchOnBoardingService>().markOnBoardingAsWatched()
        host = AppHost()
        host.runUntil { host.screen is LoginPhoneScreen }
        // No button is pressed: the wait relies on the app moving to the code screen by itself
        // once the number is complete.
        host.view<EditText>(R.id.etPhone).append(digits)
        host.runUntil { host.screen is LoginCodeScreen }
        // serverReceivedCode is the code the app read back from phone/auth, where the backend
        // replacement returns it in data.code; entering it signs the user in.
        host.view<EditText>(R.id.etCode).setText(koin.get<LoginByPhoneService>().serverReceivedCode)
        // Waits for at least one row as well as the screen, because field() only looks at the
        // RecyclerView's attached children.
        host.runUntil { host.screen is ProfileCheckRegistrationScreen && host.view<RecyclerView>(R.id.rvProfileFields).childCount > 0 }
    }

    /**
     * Searches only the rows currently attached to the RecyclerView and matches titles exactly;
     * first throws NoSuchElementException when no row has the title.
     */
    private fun field(title: String): View = host.view<RecyclerView>(R.id.rvProfileFields).let { list ->
        (0 until list.childCount).map(list::getChildAt).first {
            (it as? EditTextWithTitleDrView)?.title == title || (it as? TextViewWithTitleDrView)?.title == title
        }
    }

    /**
     * Only editable rows can be typed into; a picker row fails this cast.
     */
    private fun type(title: String, text: String) = (field(title) as EditTextWithTitleDrView).input.append(text)

    /** Opens a field's picker and saves what it offers first. */
    private fun pick(title: String) {
        // Clicking a picker row opens another screen, whose bSave keeps the value it presets;
        // waiting for the return lets the next field() call see the profile rows again.
        field(title).performClick()
        host.runUntil { host.screen !is ProfileCheckRegistrationScreen }
        click(R.id.bSave)
        host.runUntil { host.screen is ProfileCheckRegistrationScreen }
    }

    private fun fillRequiredFields() {
        type("Фамилия", "Иванова")
        type("Имя", "Анна")
        // The birthday picker offers today's date first, which the first test asserts in
        // dd.MM.yyyy form.
        pick("Дата рождения")
        pick("Пол")
    }

    private fun user(phone: String) = host.server.accounts.user(phone)

    @Test
    fun aNewUserFillsInTheProfileAcceptsTheDocumentsAndGoesOnToCreateAPin() {
        logIn("9001112233")
        click(R.id.tvDocuments)
        host.runUntil { host.screen is DocumentsScreen && "Пользовательское соглашение" in texts() }
        click("Пользовательское соглашение")
        host.runUntil { host.screen is DocumentDetailsScreen && texts().any { "Условия использования сервиса." in it } }
        // The first Back leaves the details for the documents list, which ends its inner wait at
        // once; the second Back leaves the list, and the next line waits for the profile check.
        repeat(2) { click(R.id.bBack); host.runUntil { host.screen !is DocumentDetailsScreen } }
        host.runUntil { host.screen is ProfileCheckRegistrationScreen }

        fillRequiredFields()
        // Even with every required field filled, Next stays disabled until the documents are
        // accepted.
        assertFalse(host.view<View>(R.id.bNext).isEnabled)
        click(R.id.ivDocumentsChecker)
        assertTrue(host.view<View>(R.id.bNext).isEnabled)
        click(R.id.bNext)
        host.runUntil { host.screen is CreatePinCodeScreen }

        val today = LocalDate.now().toString("dd.MM.yyyy")
        // Empty values are dropped so only the fields the user filled are compared; keys are the
        // profile field codes the backend stores.
        assertEquals(mapOf("secondName" to "Иванова", "name" to "Анна", "birthday" to today, "gender" to "1"),
            user("79001112233").fields.filterValues(String::isNotEmpty))
        // Accounts.registered is true once every required profile field has a non-blank value.
        assertTrue(host.server.accounts.registered(user("79001112233")))
        assertTrue(koin.get<UserAuthorizationService>().isAuthorized())
    }

    @Test
    fun aContactPhoneOtherThanTheLoginPhoneIsConfirmedByTheCodeSentToItWhichCanBeSentAgainAndAWrongCodeIsRefused() {
        val clock = TestScheduler()
        // Routes Schedulers.computation() to the test clock, so the resend countdown moves only
        // when advanceTimeBy is called.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        logIn("9001112233")
        fillRequiredFields()
        type("Контактный телефон", "9005556677")
        click(R.id.ivDocumentsChecker)
        click(R.id.bNext)
        host.runUntil { host.screen is ConfirmPhoneRegistrationScreen }
        // sentCodes is keyed by the phone's digits, country code included; removing the first code
        // lets the later containsKey show that a second code went out.
        val sms = host.server.accounts.sentCodes
        val first = sms.remove("79005556677")!!

        // Adding one modulo 10000 and padding to four digits always yields a different code: 0417
        // becomes 0418, 9999 becomes 0000.
        host.view<EditText>(R.id.etCode).setText(((first.toInt() + 1) % 10000).toString().padStart(4, '0'))
        // Wrong code is the message of the WRONG_CODE error that phone/confirmation raises.
        host.runUntil { host.errorShown().orEmpty().contains("Wrong code") }
        assertTrue(host.screen is ConfirmPhoneRegistrationScreen)

        // The resend button stays hidden until the 60-second countdown on the test clock has run
        // out.
        assertFalse(host.view<View>(R.id.bResendCode).isShown)
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        host.runUntil { host.view<View>(R.id.bResendCode).isShown }
        click(R.id.bResendCode)
        // The app clears the code it holds once the new one has been sent.
        host.runUntil { sms.containsKey("79005556677") && GlobalContext.get().get<ConfirmPhoneService>().code.isEmpty() }

        host.view<EditText>(R.id.etCode).setText(sms["79005556677"])
        host.runUntil { host.screen is CreatePinCodeScreen }
        assertEquals("79005556677", user("79005556677").phone)
        // The contact phone is also kept as a profile field, in the app's display format, apart
        // from the bare digits in phone.
        assertEquals("+7 (900) 555-66-77", user("79005556677").fields["phone_contact"])
    }

    @Test
    fun aPromoCodeIsCheckedAsItIsTypedAndTheFlowItNamesLeadsToEsiaWhichThisFlowLetsTheUserSkip() {
        logIn("9001112233")
        // This build reaches the promo code step from its developer menu.
        koin.get<ScreensManager>().showScreen(EnterPromoCodeRegistrationScreen())
        host.runUntil { host.screen is EnterPromoCodeRegistrationScreen }

        host.view<EditTextWithTitleDrView>(R.id.etPromoCode).input.setText("CLINIC")
        host.runUntil { host.view<View>(R.id.ivCheckPromoCodeResult).isShown }
        // createdFromResId names the drawable resource the icon was loaded from, so this checks
        // for the error icon specifically.
        assertEquals(R.drawable.ic_error, shadowOf(host.view<ImageView>(R.id.ivCheckPromoCodeResult).drawable).createdFromResId)
        assertFalse(host.view<View>(R.id.bNext).isEnabled)

        // Checked as it is typed: nothing is pressed, and the wait is on Next becoming enabled.
        host.view<EditTextWithTitleDrView>(R.id.etPromoCode).input.setText("CLINIC2024")
        host.runUntil { host.view<View>(R.id.bNext).isEnabled }
        click(R.id.bNext)
        host.runUntil { host.screen is EsiaRegistrationScreen }

        // In this flow the ESIA step offers Skip, which returns to the profile check.
        assertTrue(host.view<View>(R.id.bSkip).isShown)
        click(R.id.bSkip)
        host.runUntil { host.screen is ProfileCheckRegistrationScreen }
    }
}
