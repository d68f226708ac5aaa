/*
 * Drives the user's files from the profile tab. It covers adding a picked document with a type and
 * name, editing a file's title and type from its info, viewing and deleting it, and searching,
 * filtering and deleting from the list. The helpers work by shown text: fragments lists the
 * fragments topmost first, find looks in their views for a shown TextView with exactly that text,
 * row climbs to its clickable ancestor, and click waits, settles and clicks. Each test calls
 * openFiles first, because it creates the host and grants the storage permission.
 */
package ru.velnevan.app.ui.files

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.base.dialogs.input.BasicDialogInputFragment
import ru.velnevan.app.ui.file.file_addition.FileAdditionScreen
import ru.velnevan.app.ui.file.file_editor.FileEditorScreen
import ru.velnevan.app.ui.file.file_info.FileInfoScreen
import ru.velnevan.app.ui.file.image_viewer.FileImageScreen
import ru.velnevan.app.ui.main.MainScreen
import ru.velnevan.app.ui.main.files.FilesMainScreen
import java.io.File

/** The user's files, from the profile tab, against the backend replacement: the demo user holds two pictures. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {

    private lateinit var host: AppHost

    @After
    fun tearDown() {
        // A test that fails before openFiles leaves host unset, so the host is closed only if it
        // was created, while Koin is stopped either way.
        if (::host.isInitialized) host.close()
        stopKoin()
    }

    @Test
    fun aDocumentIsAddedWithTheTypeAndTheNameTheUserGaveIt() {
        openFiles()
        click("Add a file")
        click("Choose a document")
        // A real temporary file is handed back, so the app reads it through a file Uri.
        pick(File(createTempDir(), "scan.pdf").apply { writeText("%PDF-1.4 blood count") })
        // The addition screen shows the picked file by its name without the extension.
        host.runUntil { host.screen is FileAdditionScreen && find("scan") != null }

        click("Анализы")
        // Cancel must keep the old name, and only the Save that follows renames the file.
        rename("Blood count", "Cancel")
        assertTrue(find("scan") != null)
        rename("Blood count", "Save")
        // The button counts the files to add, here the one picked document.
        click("Add (1)")

        host.runUntil { host.screen is FilesMainScreen && find("Blood count.pdf") != null }
        // The texts of the file's clickable row must include the type that was chosen.
        assertTrue("Анализы" in host.texts(row("Blood count.pdf")))
    }

    @Test
    fun aFileIsRenamedAndRetypedFromItsInfoThenViewedAndDeleted() {
        openFiles()
        click("Therapist's conclusion.png")
        click("About the file")
        host.runUntil { host.screen is FileInfoScreen && find("Заключение врача") != null }
        click(R.id.bMore)
        click("Edit")
        // Caught as it opens: Done, which saves the title and type shown, waits for the file's own.
        host.runUntil(tick = host::oneTask) { host.screen is FileEditorScreen }
        assertFalse(host.view<View>(R.id.bDone).isShown)
        host.runUntil { host.screen is FileEditorScreen && host.view<TextView>(R.id.tvFileName).text == "Therapist's conclusion" }
        rename("Cardiologist's conclusion", "Save")
        click(R.id.bFileTypeEdit)
        click("Анализы")
        click("Save")
        click(R.id.bDone)
        host.runUntil { host.screen is FileInfoScreen && find("Cardiologist's conclusion") != null && find("Анализы") != null }

        click(R.id.bBack)
        host.runUntil { host.screen is FilesMainScreen && find("Cardiologist's conclusion.png") != null }
        // The row itself opened a menu before, while the row's picture opens the image viewer.
        row("Cardiologist's conclusion.png").findViewById<View>(R.id.ivImage).performClick()
        host.runUntil { host.screen is FileImageScreen && find("Cardiologist's conclusion") != null && host.view<View>(R.id.bDelete).isEnabled }
        click(R.id.bDelete)
        click("Да")
        // Deleting from the viewer leads back to the main screen, not to the list.
        host.runUntil { host.screen is MainScreen }

        click(R.id.vgFiles)
        host.runUntil { host.screen is FilesMainScreen && find("Blood test.png") != null }
        // Only the deleted file is gone, and the other picture is still listed.
        assertNull(find("Cardiologist's conclusion.png"))
    }

    @Test
    fun theListIsSearchedByTitleAndFilteredByTypeAndARowIsDeletedOnlyOnConfirmation() {
        openFiles()
        // Text goes into the search view's inner EditText, and the upper-case query must still
        // match the lower-case title.
        host.view<ViewGroup>(R.id.etSearch).findViewById<EditText>(R.id.etSearchInput).setText("BLOOD")
        host.runUntil { find("Therapist's conclusion.png") == null && find("Blood test.png") != null }
        host.view<ViewGroup>(R.id.etSearch).findViewById<EditText>(R.id.etSearchInput).setText("")
        host.runUntil { find("Therapist's conclusion.png") != null }
        click(R.id.bTypeFilter)
        click("Анализы")
        click("Apply")
        host.runUntil { find("Therapist's conclusion.png") == null && find("Blood test.png") != null }

        click("Blood test.png")
        click("Delete")
        // The first Delete opens a confirmation, and Cancel there keeps the row.
        click("Cancel")
        assertTrue(find("Blood test.png") != null)
        click("Blood test.png")
        click("Delete")
        click("Delete")
        host.runUntil { find("Blood test.png") == null }
    }

    private fun openFiles() {
        host = AppHost.loggedIn()
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(R.id.tProfile)
        host.runUntil { find("My files") != null }
        click("My files")
        host.runUntil { host.screen is FilesMainScreen && find("Blood test.png") != null }
    }

    /** The document picker hands back [file], as the system's picker does. */
    private fun pick(file: File) {
        var picker: IntentForResult? = null
        host.runUntil {
            // nextStartedActivityForResult removes what it returns, so each check drains the queue
            // and keeps the first GET_CONTENT request; any others are dropped.
            picker = generateSequence { shadowOf(host.activity).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_GET_CONTENT }
            picker != null
        }
        // The result carries the file's Uri as its data, as a picker's result would.
        shadowOf(host.activity).receiveResult(picker!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Types [name] in the rename dialog and closes it with [button]. */
    private fun rename(name: String, button: String) {
        click(R.id.bFileNameEdit)
        host.runUntil { fragments().any { it is BasicDialogInputFragment } }
        // single() fails if more than one input dialog is open.
        val dialog = fragments().filterIsInstance<BasicDialogInputFragment>().single().requireView()
        dialog.findViewById<EditText>(R.id.etInput).setText(name)
        // The button is chosen by its label among the row's direct children, and exactly one child
        // must match.
        val buttons = dialog.findViewById<ViewGroup>(R.id.vgButtons)
        (0 until buttons.childCount).map { buttons.getChildAt(it) }.single { (it as? TextView)?.text == button }.performClick()
        host.runUntil { fragments().none { it is BasicDialogInputFragment } }
    }

    private fun click(id: Int) {
        // Waits until the view with that id is shown inside the current screen's own view.
        host.runUntil { host.screen?.view?.findViewById<View>(id)?.isShown == true }
        host.view<View>(id).performClick()
        host.runUntil { true }
    }

    /** Lets popups finish sliding in before a tap, as a user's eye does. */
    private fun settle() {
        var frames = 0
        // frames++ compares the old value, so the condition first holds on its sixth check, after
        // five that failed.
        host.runUntil { frames++ == 5 }
    }

    /** Clicks the clickable row that shows [text], on the topmost screen or popup that shows it. */
    private fun click(text: String) {
        host.runUntil { find(text) != null }
        settle()
        row(text).performClick()
        host.runUntil { true }
    }

    /**
     * first() throws when find found nothing, since the sequence is then empty, and also when no
     * ancestor has a click listener.
     */
    private fun row(text: String): View = generateSequence(find(text)) { it.parent as? View }.first { it.hasOnClickListeners() }

    /**
     * The first fragment in fragments() order whose view shows the text decides, so a popup over a
     * screen is searched before the screen.
     */
    private fun find(text: String): View? = fragments().firstNotNullOfOrNull { it.view?.let { view -> findText(view, text) } }

    /**
     * Recursive: each fragment's child fragments come before it, and later-added fragments come
     * before earlier ones.
     */
    private fun fragments(manager: FragmentManager = host.activity.supportFragmentManager): List<Fragment> =
        manager.fragments.reversed().flatMap { fragments(it.childFragmentManager) + it }

    private fun findText(view: View, text: String): View? = when {
        // A view that is not shown cuts off its whole subtree.
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
