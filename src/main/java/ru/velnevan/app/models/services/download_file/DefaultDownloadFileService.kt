/*
 * Starts a file download, throwing StartDownloadFileException if it cannot be started.
 */
package ru.velnevan.app.models.services.download_file

interface DefaultDownloadFileService {
    @Throws(StartDownloadFileException::class)
    fun startDownload(fileUrl: String, fileName: String? = null)
}
