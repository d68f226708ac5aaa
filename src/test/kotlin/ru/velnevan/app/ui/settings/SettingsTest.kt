/*
 * Runs the profile tab of the logged-in demo user through the settings screens, and checks each
 * change against the backend replacement's account for phone 79000000001. openProfile creates the
 * AppHost, may override the FlavorsProvider in Koin, and waits for the user's name to show.
 * tearDown closes the host and stops Koin. Texts are found by walking every fragment, latest first
 * and children before parents, and skipping hidden views, so click(text) taps the row on the
 * topmost screen or popup. Dialler calls are read from Robolectric's queue of started activities.
 */
package ru.velnevan.app.ui.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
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
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.models.services.flavors.Flavor
import ru.velnevan.app.models.services.flavors.FlavorsProvider
import ru.velnevan.app.ui.about_us.AboutUsScreen
import ru.velnevan.app.ui.change_email.ChangeEmailScreen
import ru.velnevan.app.ui.change_phone_number.ChangeNumberScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.registration.confirm_phone.ConfirmPhoneRegistrationScreen
import ru.velnevan.app.ui.select_timezone_region.SelectTimezoneRegionScreen

/** The profile tab and its settings, against the backend replacement, as the catalogue's demo user. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var host: AppHost
    private val koin get() = GlobalContext.get()
    /**
     * Looked up by the login phone on every use; Accounts.user makes a new user when no account
     * holds that phone.
     */
    private val user get() = host.server.accounts.user("79000000001")

    @After
    fun tearDown() {
        // The guard skips close when the host was never created; stopKoin drops any
        // FlavorsProvider override before the next test.
        if (::host.isInitialized) host.close()
        stopKoin()
    }

    @Test
    fun theProfileShowsAndTheEmailIsChangedOnlyToAWellFormedOne() {
        openProfile()
        assertTrue(listOf("+79000000001", "Анна Демидова", "Москва", "Velnevan Clinic").all { find(it) != null })
        assertFalse(host.view<View>(R.id.vgAboutUs).isShown || host.view<View>(R.id.vgNewsletter).isShown)

        click(R.id.vgEmail)
        host.runUntil { host.screen is ChangeEmailScreen }
        // This address lacks a dot after the @, and the app answers with a format error while
        // staying on the screen.
        host.view<EditText>(R.id.etEmail).setText("anna@example")
        click("Save")
        host.runUntil { find("Неверный формат e-mail") != null }
        assertTrue(host.screen is ChangeEmailScreen)
        // Dismisses the error popup before the email is corrected.
        click("Close")
        host.view<EditText>(R.id.etEmail).setText("anna@example.com")
        click("Save")
        host.runUntil { host.screen is MainScreen && find("anna@example.com") != null }
        assertEquals("anna@example.com", user.fields["email"])
    }

    @Test
    fun thePhoneIsChangedOnceTheCodeSentToTheNewNumberIsEntered() {
        openProfile()
        // Kept before the change: once confirmed, phone/confirmation removes 79000000001 from
        // usersByPhone, so the user getter would then make a new account.
        val anna = user
        click(R.id.vgPhone)
        host.runUntil { host.screen is ChangeNumberScreen && host.view<EditText>(R.id.etPhone).text.toString() == "+79000000001" }
        host.view<EditText>(R.id.etPhone).setText("+7 (900) 555-44-33")
        click("Get a code")
        host.runUntil { host.screen is ConfirmPhoneRegistrationScreen }
        // getValue fails at once if no code was sent to the new number's digits.
        val code = host.server.accounts.sentCodes.getValue("79005554433")

        // Always a different four-digit code: 1234 becomes 1235, and 9999 becomes 0000.
        host.view<EditText>(R.id.etCode).setText(((code.toInt() + 1) % 10000).toString().padStart(4, '0'))
        host.runUntil { find("Wrong code") != null }
        // A refused code leaves the account's phone unchanged.
        assertEquals("79000000001", anna.phone)
        click("Close")
        host.view<EditText>(R.id.etCode).setText(code)

        // Nothing is pressed after the right code; this wait covers both the change and the return
        // to the profile.
        host.runUntil { host.screen is MainScreen && find("+79005554433") != null }
        assertEquals("79005554433", anna.phone)
    }

    @Test
    fun theTimezoneRegionIsFoundBySearchAndChosen() {
        openProfile()
        click("Москва")
        host.runUntil { host.screen is SelectTimezoneRegionScreen && find("Калининград") != null }
        assertFalse(host.view<View>(R.id.pbLoader).isShown) // no region is being set
        assertEquals("Search regions", host.view<EditText>(R.id.etSearch).hint.toString())
        // Typing filters the list: Калининград must drop out while Самара stays.
        host.view<EditText>(R.id.etSearch).setText("сам")
        host.runUntil { find("Калининград") == null && find("Самара") != null }
        click("Самара")
        host.runUntil { host.screen is MainScreen && find("Самара") != null }
        assertEquals(3L, user.timezoneId)
    }

    @Test
    fun supportAndTheAmbulanceAreCalledThroughTheDialler() {
        openProfile()
        click("Support")
        click("Служба поддержки")
        // Support goes through ACTION_DIAL with a tel: URI, so the number is offered in the
        // dialler rather than called.
        assertEquals(dial("+7 800 000-00-00"), dialled().data)

        host.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("dr://sos")))
        host.runUntil { ambulanceCall()?.isShown == true }
        ambulanceCall()!!.performClick()
        assertEquals(dial("112"), dialled().data)
    }

    @Test
    fun aFlavourThatShowsThemOffersTheNewsletterSwitchAndAboutUs() {
        openProfile(object : FlavorsProvider {
            override fun getFlavor() = Flavor.DOCTOR_NEAR
            override val isAboutUsVisible = true
        })
        assertFalse(user.newsletter)
        // The first load of the clinic reloads the tab once; the switch is set from the second load.
        val loaded = System.currentTimeMillis() + 2000
        // Waits on wall-clock time, since no screen state marks the second load.
        host.runUntil { System.currentTimeMillis() > loaded }
        // The toggle alone must reach the server; the wait fails if the flag never turns true.
        host.view<CompoundButton>(R.id.swNewsletter).toggle()
        host.runUntil { user.newsletter }

        click("About us")
        host.runUntil { host.screen is AboutUsScreen && find { it.startsWith("Velnevan Clinic") } != null }
    }

    /**
     * Searches every fragment, nested ones included, for the ambulance button.
     */
    private fun ambulanceCall(): View? = fragments(host.activity.supportFragmentManager)
        .firstNotNullOfOrNull { it.view?.findViewById(R.id.bAmbulanceCall) }

    /** The dialler's intent the app started last. */
    private fun dialled(): Intent {
        var intent: Intent? = null
        host.runUntil {
            // nextStartedActivity hands out and removes one queued intent per call, and returns
            // null when none is left; each pass drains the queue and keeps only its last dial
            // intent.
            intent = generateSequence { shadowOf(host.activity).nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_DIAL }
            intent != null
        }
        return intent!!
    }

    private fun dial(phone: String) = Uri.parse("tel:$phone")

    /** Logs the catalogue's demo user in, with a PIN, and opens the profile tab (in [flavour], if given). */
    private fun openProfile(flavour: FlavorsProvider? = null) {
        host = AppHost.loggedIn()
        // Declared after the host starts but before the profile tab opens, so the tab is built
        // with the given flavour.
        flavour?.let { koin.declare(it, allowOverride = true) }
        click(R.id.tProfile)
        host.runUntil { find("Анна Демидова") != null }
    }

    private fun click(id: Int) {
        // Waits until the view is shown on the current screen before it is clicked.
        host.runUntil { host.screen?.view?.findViewById<View>(id)?.isShown == true }
        host.view<View>(id).performClick()
        host.runUntil { true }
    }

    /** Lets popups finish sliding in before a tap, as a user's eye does. */
    private fun settle() {
        var frames = 0
        // Post-increment makes the condition true on the sixth check, when frames reads 5.
        host.runUntil { frames++ == 5 }
    }

    /** Clicks the clickable row that shows [text], on the topmost screen or popup that shows it. */
    private fun click(text: String) {
        host.runUntil { find(text) != null }
        settle()
        // Climbs from the label to the nearest ancestor with a click listener; first throws if
        // none has one.
        generateSequence(find(text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        host.runUntil { true }
    }

    private fun find(text: String): View? = find { it == text }

    private fun find(matches: (String) -> Boolean): View? =
        fragments(host.activity.supportFragmentManager).firstNotNullOfOrNull { it.view?.let { view -> findText(view, matches) } }

    /**
     * Lists fragments last-added first, each one's child fragments before itself, so find meets
     * the topmost content first.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.reversed().flatMap { fragments(it.childFragmentManager) + it }

    private fun findText(view: View, matches: (String) -> Boolean): View? = when {
        // isShown is false when the view or any ancestor is not visible, so screens hidden behind
        // others are skipped.
        !view.isShown -> null
        view is TextView && matches(view.text.toString()) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), matches) }
        else -> null
    }
}
