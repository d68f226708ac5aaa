/*
 * Opens the agreements from the developer tab, checks that all three are listed, then opens one
 * and downloads it. The test waits for the download notification and compares the saved file byte
 * for byte with the backend replacement's stub PDF.
 */
package ru.velnevan.app.ui.documents

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Environment
import android.view.View
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.velnevan.app.AppHost
import ru.velnevan.app.R
import ru.velnevan.app.ui.documents.details.DocumentDetailsScreen
import java.io.File

/** The agreements the developer tab lists: one read as HTML and saved as a PDF. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {

    private val host = AppHost.loggedIn()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.close()

    @Test
    fun anAgreementIsShownAsHtmlAndSavedAsAPdf() {
        // The PDF is written to the public Downloads folder, so the storage permission is granted
        // up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.view<View>(R.id.tDevelop).performClick()
        // The safe call lets the check run before the button exists.
        host.runUntil { host.activity.findViewById<View>(R.id.bAgreements)?.isShown == true }
        host.activity.findViewById<View>(R.id.bAgreements).performClick()
        host.runUntil {
            host.screen is DocumentsScreen && host.texts().containsAll(listOf("Пользовательское соглашение",
                "Согласие на обработку персональных данных", "Информированное согласие на телемедицинскую консультацию"))
        }

        host.clickRow("Пользовательское соглашение")
        host.runUntil { host.screen is DocumentDetailsScreen && "Условия использования сервиса." in host.texts().joinToString("\n") }
        host.view<View>(R.id.bDownload).performClick()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification marks the end of the download, and only after it is the saved file
        // read.
        host.runUntil { notifications.allNotifications.isNotEmpty() }
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MyService/Пользовательское соглашение.pdf")
        // The saved bytes must equal the stub file that the backend replacement serves.
        assertArrayEquals(File("stubs/backend/files/terms-of-use.pdf").readBytes(), saved.readBytes())
    }
}
