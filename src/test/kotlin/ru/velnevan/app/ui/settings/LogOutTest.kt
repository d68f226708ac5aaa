/*
 * Checks logging out from the profile tab of an already logged-in AppHost. The first tap of
 * bLogout is answered Stay, and the session must remain. The second is answered Log out, after
 * which the app returns to onboarding with no authorised user.
 */
package ru.velnevan.app.ui.settings

import android.view.View
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.dialogs.basic.BasicDialogFragment
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.on_boarding.OnBoardingScreen

@RunWith(RobolectricTestRunner::class)
class LogOutTest {

    private lateinit var host: AppHost

    @After
    fun tearDown() = host.close()

    /** Taps the button that shows [text] on the open dialog that has it. */
    private fun answer(text: String) {
        // Retries until some dialog has a row with the text that clickRow could tap, then waits
        // until no dialog shows that text, so later steps see the dialog gone.
        host.runUntil { dialogs().any { dialog -> dialog.view?.let { host.clickRow(text, it) } == true } }
        host.runUntil { dialogs().none { dialog -> dialog.view?.let { text in host.texts(it) } == true } }
    }

    /**
     * Only the activity's own fragment manager is searched, not child managers.
     */
    private fun dialogs() = host.activity.supportFragmentManager.fragments.filterIsInstance<BasicDialogFragment>()

    @Test
    fun logOutAsksFirstAndOnYesEndsTheSessionAndStartsOver() {
        host = AppHost.loggedIn()
        val auth = GlobalContext.get().get<UserAuthorizationService>()
        host.view<View>(R.id.tProfile).performClick()
        host.runUntil { host.activity.findViewById<View>(R.id.bLogout)?.isShown == true }

        host.activity.findViewById<View>(R.id.bLogout).performClick()
        answer("Stay")
        assertTrue(host.screen is MainScreen && auth.isAuthorized())

        host.activity.findViewById<View>(R.id.bLogout).performClick()
        answer("Log out")
        host.runUntil { host.screen is OnBoardingScreen }
        assertFalse(auth.isAuthorized())
    }
}
