/*
 * Drives the My notes tab of a logged-in app through Robolectric against the backend server,
 * adding an analyses order to the server's clinics before the tab opens. Helpers find views by
 * their exact text across every fragment the host shows, click the nearest clickable ancestor of
 * the match, and go back to the main screen with the back button. After each step the test waits
 * on host.runUntil for the expected screen. The one test visits a planned consultation, the
 * analyses order, a cancelled consultation and a filled one in that order, then checks that the
 * downloaded PDF matches the server's file byte for byte.
 */
package ru.velnevan.app.ui.my_notes

import android.Manifest
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import backend.Clinics
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.analyzes_order.AnalyzesOrderScreen
import ru.velnevan.app.ui.consultation_details.ConsultationDetailsScreen
import ru.velnevan.app.ui.consultation_results.ConsultationResultsScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.my_notes.complete_screen.CompleteConsultationScreen
import java.io.File
import java.time.LocalDate

/**
 * My notes, against the backend replacement: the catalogue's demo user has a consultation planned
 * with Соколова, a filled one with Лебедев and a cancelled one with Кузнецова.
 */
@RunWith(RobolectricTestRunner::class)
class MyNotesTest {

    /**
     * Set only inside openMyNotes, so tearDown checks isInitialized before closing it.
     */
    private lateinit var host: AppHost

    @After
    fun tearDown() {
        if (::host.isInitialized) host.close()
        // Stopping Koin after each test keeps the next test's app from finding this test's global
        // Koin context still running.
        stopKoin()
    }

    private fun openMyNotes() {
        host = AppHost.loggedIn()
        // An analyses order the user made at Хеликс yesterday.
        val user = host.server.accounts.user("79000000001")
        // The order is put on the user's only medcard; single() throws if the demo user has no
        // medcard or several. It is dated one day before the day the test runs.
        host.server.clinics.orders += Clinics.Order(1, user.id, user.medcards.keys.single(), 1, listOf(11L), 750, LocalDate.now().minusDays(1))
        host.view<View>(R.id.tMyNotes).performClick()
        // The planned consultation's doctor name appearing is taken as the sign that the notes
        // list has loaded.
        host.runUntil { find("Соколова Ирина Олеговна") != null }
    }

    /** Clicks the clickable row that shows [text], on any screen. */
    private fun click(text: String) {
        host.runUntil { find(text) != null }
        // Walks from the matched TextView up through its parents and clicks the first view with a
        // click listener, which may be the TextView itself. first() throws if no ancestor is
        // clickable.
        generateSequence(find(text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The condition is always true; the call is made only to let the host advance after the
        // click.
        host.runUntil { true }
    }

    /**
     * Searches the root view of each fragment the host reports, skipping fragments that have no
     * view, and returns the first match.
     */
    private fun find(text: String): View? = host.fragments()
        .firstNotNullOfOrNull { it.view?.let { view -> findText(view, text) } }

    private fun findText(view: View, text: String): View? = when {
        // A view matches only when its whole text equals text and it is actually shown, so views
        // on hidden tabs are skipped.
        view is TextView && view.text.toString() == text && view.isShown -> view
        // Depth-first over the children, returning the first match found in any subtree.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun back() {
        host.view<View>(R.id.bBack).performClick()
        // Waits for the main screen to return, so the next lookup runs against it.
        host.runUntil { host.screen is MainScreen }
    }

    /** The user scrolls the completed consultations down to the oldest. */
    private fun scrollCompletedToTheEnd() {
        val page = host.fragments().filterIsInstance<CompleteConsultationScreen>().single()
        // The first RecyclerView in depth-first order under the completed page is taken to be the
        // consultations list.
        val list = descendants(page.requireView()).filterIsInstance<RecyclerView>().first()
        // Jumping to the last adapter position brings the oldest entry on screen, where the
        // shown-only lookup can find it.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        host.runUntil { true }
    }

    private fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.children?.flatMap { descendants(it) }?.toList() ?: emptyList())

    @Test
    fun plannedAndCompletedConsultationsEachOpenTheirDetails() {
        openMyNotes()
        click("Соколова Ирина Олеговна")
        // The details screen shows the name split over two lines, so the exact-text lookup needs
        // the newline.
        host.runUntil { host.screen is ConsultationDetailsScreen && find("Соколова Ирина\nОлеговна") != null }
        back()
        // The analyses order is found by its clinic address through clickListed, retried until the
        // click succeeds.
        host.runUntil { host.clickListed("Москва, ул. Тверская, 12") }
        host.runUntil { host.screen is AnalyzesOrderScreen && find("Общий анализ крови") != null }
        back()

        // Tab 1 is the tab where the cancelled and the filled consultations are then looked for.
        host.view<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        click("Кузнецова Мария Игоревна")
        host.runUntil { host.screen is ConsultationDetailsScreen && find("Кузнецова Мария\nИгоревна") != null }
        back()

        scrollCompletedToTheEnd()
        click("Лебедев Павел Андреевич")
        host.runUntil { host.screen is ConsultationResultsScreen && find("Острый ринофарингит") != null }
        // The results as a PDF, saved to Downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Download runs only after the storage permission granted above. The file is expected
        // under MyService in the public Downloads folder.
        host.view<View>(R.id.bDownload).performClick()
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MyService/Заключение врача.pdf")
        host.runUntil { saved.isFile }
        // The saved PDF must equal the server's conclusion file byte for byte.
        assertArrayEquals(File("stubs/backend/files/conclusion-102.pdf").readBytes(), saved.readBytes())
    }
}
