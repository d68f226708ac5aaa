/*
 * Queues a file download with the Android DownloadManager into a subfolder of the public Downloads
 * directory, after requesting storage write permission. startDownload wraps all its work in
 * requestPermissions. The URL is parsed, the folder created and the request enqueued only when a
 * granted result comes back. The request carries the selected locale and the app and user tokens,
 * taken from Koin-injected services, as headers. Failures raise StartDownloadFileException, which
 * reaches the caller only when the permission answer arrives during the requestPermissions call
 * itself.
 */
package ru.velnevan.app.models.services.download_file

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import java.io.File

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.models.data.locale.repository.LocaleRepository
import ru.velnevan.app.models.services.auth.AppAuthorizationService
import ru.velnevan.app.models.services.auth.UserAuthorizationService
import ru.velnevan.app.models.services.permissions.AndroidPermissionsService
import ru.velnevan.app.utils.getDownloadManager
import ru.velnevan.app.utils.logE

class DefaultDownloadFileServiceImpl(
    private val context: Context,
    private val downloadDirectory: String,
) : DefaultDownloadFileService, KoinComponent {

    private val downloadManager: DownloadManager = context.getDownloadManager()

    /**
     * Resolved lazily by Koin on first use, like the three services below.
     */
    private val androidPermissionsService: AndroidPermissionsService by inject()

    internal val localeRepository: LocaleRepository by inject()
    internal val appAuthorizationService: AppAuthorizationService by inject()
    internal val userAuthorizationService: UserAuthorizationService by inject()


    @Throws(StartDownloadFileException::class)
    override fun startDownload(url: String, fileName: String?) {
        // If the permission is denied, this block never runs: the call returns with nothing queued
        // and no error.
        requestPermissions {
            val uri = try {
                Uri.parse(url)
            } catch (e: Exception) {
                val errorMessage = "Parse url $url failed: $e"
                logE(LOG_TAG, errorMessage)

                throw StartDownloadFileException(errorMessage)
            }

            // Checked after parsing, so a malformed URL is reported before any folder problem.
            if (!createDownloadsDirectoryIfNotExists()) {
                val errorMessage = "Failed to create directory: $downloadDirectory"
                logE(LOG_TAG, errorMessage)

                throw StartDownloadFileException(errorMessage)
            }

            downloadManager.enqueue(
                DownloadManager.Request(uri)
                    .addRequestHeader("locale", localeRepository.getSelectedLocale())
                    .addRequestHeader("version", "2.1.9")
                    .addRequestHeader("token", appAuthorizationService.getToken().orEmpty())
                    .addRequestHeader("User-Token", userAuthorizationService.token.orEmpty())
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(context.getString(R.string.app_name))
                    .setDescription("Загрузка файла: ${fileName ?: url}")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        "$downloadDirectory/${fileName ?: generateFileName()}",
                    ),
            )
        }
    }

    /**
     * Returns true if the folder already exists or mkdirs created it along with any missing
     * parents, and false if creation fails.
     */
    internal fun createDownloadsDirectoryIfNotExists(): Boolean {
        val newDirectory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloadDirectory,
        )

        return if (!newDirectory.exists()) {
            newDirectory.mkdirs()
        } else {
            true
        }
    }

    /**
     * Built from the current time in milliseconds, so two calls in the same millisecond produce
     * the same name.
     */
    internal fun generateFileName() = "DownloadedFile_${System.currentTimeMillis()}.tmp"

    private fun requestPermissions(onPermissionsGranted: () -> Unit) {
        val permissions: MutableList<String> = mutableListOf()

        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")

        // Results for other request codes or denied permissions are ignored. A granted
        // permission is answered at once, so the caller catches a failure; after the system
        // dialog nobody can, so it is only logged.
        var answeredLater = false
        // answeredLater is still false only while this call is on the stack. That is how the
        // callback knows whether a caller is there to receive a rethrown failure.
        androidPermissionsService.requestPermissions(
            requestCode = REQUEST_PERMISSIONS_CODE,
            onPermissionsResultsCallback = { requestCode, isGranted ->
                if (requestCode == REQUEST_PERMISSIONS_CODE && isGranted) {
                    try {
                        onPermissionsGranted()
                    } catch (e: StartDownloadFileException) {
                        if (!answeredLater) throw e
                    }
                }
            },
            permissions = permissions,
        )
        answeredLater = true
    }

    companion object {
        private const val LOG_TAG = "DownloadFileService"

        private const val REQUEST_PERMISSIONS_CODE = 30003
    }
}
