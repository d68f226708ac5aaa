/*
 * Runs the appointment screens against the stub backend as the logged-in demo user. Two tests
 * cancel consultation 101 and check the reason the server records. Two others check an order's
 * documents: a consent PDF saved to the public Downloads, and a results file handed to the
 * DownloadManager. The host is built as a field, and JUnit makes a fresh instance for each test,
 * so each test has its own host, closed in tearDown. The cancellation tests share cancelPlanned,
 * which leaves the reasons popup open with the cancellation recorded but no reason yet.
 */
package ru.velnevan.app.ui.appointments

import android.Manifest
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import android.view.View
import com.google.android.material.tabs.TabLayout
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.confirm_appointment_cancel.ConfirmAppointmentCancelPopup
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.consultation_results.ConsultationResultsScreen
import ru.velnevan.app.ui.denote_appointment_cancellation_reason.DenoteAppointmentCancellationReasonPopup
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.order_document.ConsultationDocumentScreen
import ru.velnevan.app.ui.select_appointment_cancellation_reason.SelectAppointmentCancellationReasonPopup
import java.io.File

/**
 * Cancelling a planned appointment with a reason, and an order's documents: a consent saved as a
 * PDF, a file of the results downloaded. Against the backend replacement: the demo user has an
 * online consultation with Соколова today (101) whose consent is not accepted yet, and a filled one
 * with Лебедев (102) whose results hold a file.
 */
@RunWith(RobolectricTestRunner::class)
class AppointmentsTest {

    private val host = AppHost.loggedIn()
    /**
     * Looked up on each use from the stub server by the demo phone number.
     */
    private val user get() = host.server.accounts.user("79000000001")
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.close()

    /** My notes → the planned consultation with [doctor], scrolled to → its details. */
    private fun openConsultation(doctor: String, shown: String) {
        host.view<View>(R.id.tMyNotes).performClick()
        clickListed(doctor)
        host.runUntil { host.screen is ConsultationDetailsScreen && shown in host.texts() }
    }

    /**
     * Row clicks are wrapped in runUntil throughout, since a row may appear only after its list
     * has loaded.
     */
    private fun clickListed(text: String) = host.runUntil { host.clickListed(text) }

    /** The texts of the lists on screen, each scrolled through from top to bottom. */
    private fun listed(): List<String> = host.lists().flatMap { list ->
        (0 until (list.adapter?.itemCount ?: 0)).flatMap { list.scrollToPosition(it); host.step(); host.texts(list) }
    }

    /** Cancels consultation 101 and waits for the reasons. */
    private fun cancelPlanned() {
        openConsultation("Соколова Ирина Олеговна", "Соколова Ирина\nОлеговна")
        host.view<View>(R.id.bCancelConsultation).performClick()
        host.runUntil { host.screen is ConfirmAppointmentCancelPopup && "Терапевт, Соколова" in host.texts() }
        host.view<View>(R.id.bConfirm).performClick()
        host.runUntil { host.screen is SelectAppointmentCancellationReasonPopup && "Изменились планы" in host.texts() }
        // The file-types progress bar must already be hidden once the reasons are listed.
        assertFalse(host.view<View>(R.id.pbLoadFileTypes).isShown)
        // At this point the server holds the cancellation of 101 under the user's id with a null
        // reason; choosing a reason fills it in later.
        assertEquals(mapOf(101L to null), host.server.appointments.cancelled[user.id])
    }

    @Test
    fun cancelAnAppointmentWithAListedReason() {
        cancelPlanned()
        host.clickRow("Изменились планы")
        // Back on MainScreen, the recorded reason must be the listed text verbatim.
        host.runUntil { host.screen is MainScreen && host.server.appointments.cancelled[user.id]?.get(101L) == "Изменились планы" }
        // The planned consultations show it cancelled.
        host.runUntil { listed().containsAll(listOf("The consultation is cancelled", "Соколова Ирина Олеговна")) }
    }

    @Test
    fun cancelAnAppointmentWithAWrittenReason() {
        cancelPlanned()
        host.clickRow("Другая причина")
        host.runUntil { host.screen is DenoteAppointmentCancellationReasonPopup }
        assertEquals("The reason for cancelling", host.view<EditText>(R.id.etAnswer).hint.toString())
        host.view<EditText>(R.id.etAnswer).setText("Заболел ребёнок")
        host.runUntil { host.clickRow("Send") }
        // A written reason is stored exactly as typed, the same way as a listed one.
        host.runUntil { host.screen is MainScreen && host.server.appointments.cancelled[user.id]?.get(101L) == "Заболел ребёнок" }
    }

    @Test
    fun theOrdersDocumentIsSavedAsAPdfThatOpensTheDownloads() {
        // Storage permission is granted first, since the document is written to the public
        // Downloads directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openConsultation("Соколова Ирина Олеговна", "Соколова Ирина\nОлеговна")
        // Not accepted yet, so the chat asks for the consent first.
        host.view<View>(R.id.bOpenChat).performClick()
        // The texts are joined with newlines, so the phrase still matches if it spans more than
        // one view.
        host.runUntil { host.screen is ConsultationDocumentScreen && "Условия телемедицинской консультации." in host.texts().joinToString("\n") }

        host.view<View>(R.id.bDownload).performClick()
        // The expected file is named after the document title with .pdf, under MyService in
        // Downloads.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "MyService/Информированное согласие на телемедицинскую консультацию.pdf")
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A notification is taken as the sign that saving has finished.
        host.runUntil { notifications.allNotifications.isNotEmpty() }
        // The saved bytes must equal the fixture, which is read by a path relative to the working
        // directory.
        assertArrayEquals(File("stubs/backend/files/telemed-consent.pdf").readBytes(), saved.readBytes())
        // The notification's content intent, unwrapped through its shadow, opens the system
        // downloads view.
        val open = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, open.action)
    }

    @Test
    fun aFileOfTheResultsDownloadsThroughTheDownloadManager() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.view<View>(R.id.tMyNotes).performClick()
        host.runUntil { "Соколова Ирина Олеговна" in host.texts() }
        // Tab 1 holds the filled consultations, where Лебедев's (102) is listed.
        host.view<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        clickListed("Лебедев Павел Андреевич")
        host.runUntil { host.screen is ConsultationResultsScreen }
        clickListed("Заключение врача")

        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Exactly one download request is expected from the tap on the file.
        host.runUntil { downloads.requestCount == 1 }
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("https://${host.server.host}/files/conclusion-102.pdf", request.uri.toString())
        val token = GlobalContext.get().get<UserAuthorizationService>().token
        // The request must carry the session token from UserAuthorizationService in the User-Token
        // header, checked as an android.util.Pair because requestHeaders holds pairs of that type.
        assertTrue(android.util.Pair("User-Token", token) in request.requestHeaders)
        // Only the end of the path is compared: Downloads, then the Цифровая клиника folder, then
        // the file's title with .pdf.
        assertTrue(request.destination.path!!.endsWith("/${Environment.DIRECTORY_DOWNLOADS}/Цифровая клиника/Заключение врача.pdf"))
    }
}
