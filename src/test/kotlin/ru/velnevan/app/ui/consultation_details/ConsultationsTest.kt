package ru.velnevan.app.ui.consultation_details

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import backend.BackendServer
import backend.Calls
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.android.services.AppFirebaseMessagingService
import ru.velnevan.app.ui.complete_consultation_review.CompleteConsultationReviewPopup
import ru.velnevan.app.ui.consultation_started.ConsultationStartedPopup
import ru.velnevan.app.ui.dialogs.basic.BasicDialogFragment
import ru.velnevan.app.ui.dialogs.rate.RateDialogFragment

/**
 * A consultation that starts (its push opens the started popup, whose consent is accepted), and
 * the review after a completed one: the rate dialog MainScreen opens for the consultation the
 * backend lists as unreviewed, the text review, and the backend's refusal of a review without stars.
 * Against the backend replacement: the demo user's consultation 101 with Соколова is today.
 */
@RunWith(RobolectricTestRunner::class)
class ConsultationsTest {

    private val server = BackendServer().start()
    private val user = server.accounts.user("79000000001")
    private lateinit var host: AppHost

    @After
    fun tearDown() = host.close()

    /** Consultation 101's call took place; MainScreen then asks for its review. */
    private fun loggedInAfterTheCall(): RateDialogFragment {
        server.calls.rooms["room-101"] = Calls.Room("room-101", user, 101).apply { answer = "v=0\r\n"; outcome = "ended" }
        host = AppHost.loggedIn(server)
        var dialog: RateDialogFragment? = null
        host.runUntil { dialog = dialog<RateDialogFragment>(); dialog?.view != null }
        return dialog!!
    }

    private inline fun <reified T : DialogFragment> dialog(): T? =
        host.activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    private fun click(dialog: DialogFragment, text: String) = host.runUntil { host.clickRow(text, dialog.requireView()) }

    /** Clicks [text] on the basic dialog that shows it. */
    private fun clickInDialog(text: String) = host.runUntil {
        host.activity.supportFragmentManager.fragments.filterIsInstance<BasicDialogFragment>().any { it.view != null && host.clickRow(text, it.requireView()) }
    }

    @Test
    fun aStartedConsultationsPushOpensItsPopupAndTheConsentIsAccepted() {
        host = AppHost.loggedIn(server)
        Robolectric.setupService(AppFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(android.os.Bundle().apply { putString("type", "order_started"); putString("orderId", "101") }))
        host.runUntil { host.screen is ConsultationStartedPopup && "Терапевт, Соколова И.О." in host.texts() }

        host.view<View>(R.id.bAccept).performClick()
        host.view<View>(R.id.bConfirm).performClick()
        host.runUntil { ("telemed-consent" to 101L) in user.acceptedDocuments && host.screen !is ConsultationStartedPopup }
    }

    @Test
    fun aCompletedConsultationIsRatedAndReviewed() {
        val rate = loggedInAfterTheCall()
        assertEquals("Rate the consultation", rate.requireView().findViewById<android.widget.TextView>(R.id.tvTitle).text)
        val stars = rate.requireView().findViewById<RatingBar>(R.id.rbRating)
        // A finger lifted between the third and fourth star: the bar shows whole stars, the fourth taken.
        stars.rating = 3.5f
        assertEquals(4f, stars.rating)
        click(rate, "Rate")
        clickInDialog("Write")
        host.runUntil { host.screen is CompleteConsultationReviewPopup }

        host.view<EditText>(R.id.etMessages).setText("Внимательный врач")
        host.runUntil { host.clickRow("Rate") }
        host.runUntil { server.calls.reviewsOf(user)[101L] == (4 to "Внимательный врач") }
        host.runUntil { ShadowToast.getTextOfLatestToast() == "Thank you for your review!" }
    }

    @Test
    fun aReviewWithoutStarsIsRefusedAndTheConsultationStaysUnreviewed() {
        val rate = loggedInAfterTheCall()
        rate.requireView().findViewById<RatingBar>(R.id.rbRating).rating = 0f
        click(rate, "Rate")
        clickInDialog("No, thanks")

        host.runUntil {
            host.activity.supportFragmentManager.fragments.filterIsInstance<BasicDialogFragment>()
                .any { it.view?.findViewById<android.widget.TextView>(R.id.tvContent)?.text == "Поставьте оценку от 1 до 5" }
        }
        assertTrue(server.calls.reviewsOf(user).isEmpty())
    }

    @Test
    fun theReviewPopupSavesOnlyAWrittenText() {
        val rate = loggedInAfterTheCall()
        click(rate, "Rate")
        clickInDialog("Write")
        host.runUntil { host.screen is CompleteConsultationReviewPopup }
        host.view<EditText>(R.id.etMessages).setText("   ")
        host.runUntil { true }
        assertEquals(false, host.view<View>(R.id.bAnswer).isEnabled)
    }
}
