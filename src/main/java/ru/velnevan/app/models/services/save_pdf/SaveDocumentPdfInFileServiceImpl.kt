/*
 * Saves a base64-encoded PDF into a subfolder of the public Downloads directory after asking for
 * write-storage permission. The returned Completable first requests the permission and completes
 * only when the callback reports it granted. andThen then decodes and writes the file and posts a
 * notification that opens Downloads. Nothing runs until the Completable is subscribed. A denied
 * permission ends the chain with an error before any file is touched.
 */
package ru.velnevan.app.models.services.save_pdf

import android.Manifest
import android.content.Context
import android.os.Environment
import android.util.Base64

import androidx.core.app.NotificationCompat

import io.reactivex.Completable
import io.reactivex.CompletableSource

import java.io.File
import java.io.FileOutputStream

import ru.velnevan.app.R
import ru.velnevan.app.android.channels.AndroidNotificationChannelsManager
import ru.velnevan.app.models.data.documents.DocumentPdf
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.getOpenDownloadsIntent
import ru.velnevan.app.utils.getNotificationsManager

class SaveDocumentPdfInFileServiceImpl(
    private val context: Context,
    private val relativePath: String = "/MyService",
    private val androidPermissionsService: AndroidPermissionsService
) : SaveDocumentPdfInFileService {

    override fun save(document: DocumentPdf) = Completable
        .create { emitter ->
            val permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            androidPermissionsService.requestPermissions(
                REQUEST_PERMISSIONS_CODE,
                { requestCode, isGranted ->
                    if (requestCode == REQUEST_PERMISSIONS_CODE) {
                        if (isGranted) {
                            // Skips signalling when the subscriber has already disposed before the
                            // permission answer comes back.
                            if (!emitter.isDisposed) {
                                emitter.onComplete()
                            }
                        } else {
                            if (!emitter.isDisposed) {
                                emitter.onError(Throwable("Permissions not granted"))
                            }
                        }
                    }
                },
                permissions
            )
        }.andThen(CompletableSource { observer ->
            try {
            val directory =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), relativePath)
            val file = File(directory, document.title)
            // Rejects titles that resolve outside the folder: a title of ../x.pdf gives a
            // canonical path outside the target subfolder and ends with an error before anything
            // is written.
            if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
                observer.onError(IllegalArgumentException("Invalid file name"))
                return@CompletableSource
            }
            if (!directory.exists()) directory.mkdirs()
            // Append is false, so an existing file with the same title is overwritten.
            FileOutputStream(file, false).use {
                // Content is base64 text; a malformed value throws inside use, which closes the
                // stream, and the catch below turns it into onError.
                val stream = Base64.decode(document.content, Base64.DEFAULT)
                it.write(stream)
                it.flush()
            }
            showNotificationsSaveFile(document)
            observer.onComplete()
            } catch (e: Exception) {
                observer.onError(e)
            }
        })


    private fun showNotificationsSaveFile(document: DocumentPdf) {
        // The fixed id means each new save notification replaces the previous one.
        getNotificationsManager(context).notify(
            2002,
            NotificationCompat.Builder(context, AndroidNotificationChannelsManager.CHANNEL_SAVE_FILE)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(document.title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(context.getOpenDownloadsIntent())
                .build()
        )
    }

    companion object {

        private const val REQUEST_PERMISSIONS_CODE = 100
    }
}
