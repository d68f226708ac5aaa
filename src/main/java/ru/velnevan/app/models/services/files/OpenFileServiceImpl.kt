/*
 * Turns a file into a content URI through the FileProvider authority and builds an intent with
 * IntentUtils. The intent is started only if some installed activity can handle it; otherwise the
 * callback gets a reason. init must run first.
 */
package ru.velnevan.app.models.services.files

import android.content.pm.ResolveInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.lang.ref.WeakReference
import ru.velnevan.app.utils.FilesUtils
import ru.velnevan.app.utils.IntentUtils

internal class OpenFileServiceImpl : OpenFileService {

    /**
     * Calling openFile before init throws, because this is still unset.
     */
    private lateinit var activityWeakRef: WeakReference<AppCompatActivity>

    fun init(activity: AppCompatActivity) {
        activityWeakRef = WeakReference(activity)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    override fun openFile(file: File, onFailedCallback: (reason: String) -> Unit) {

        // If the activity has been collected, this returns without calling onFailedCallback.
        val activity = activityWeakRef.get() ?: return

        // Throws IllegalArgumentException if the file lies outside the paths configured for this
        // authority.
        val fileUri = FileProvider.getUriForFile(
            activity,
            FilesUtils.FILE_PROVIDER_AUTHORITY,
            file
        )

        val intent = IntentUtils.openFileIntent(fileUri, activity)

        val activities: List<ResolveInfo> =
            activity.packageManager.queryIntentActivities(intent, 0)

        if (activities.isNotEmpty()) {
            activity.startActivity(intent)
        }
        else {
            onFailedCallback("нет приложения для этого файла")
        }
    }
}
