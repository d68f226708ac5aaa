package ru.velnevan.app.models.services.download_file

import androidx.lifecycle.LifecycleEventObserver

import java.io.File

interface DownloadFileService {
    /**
     * completeCallback receives the downloaded File, or null if the download failed; by default it
     * does nothing.
     */
    fun downloadFile(url: String, fileName: String, completeCallback: (File?) -> Unit = {})
    fun getDownloadedFile(fileName: String): File?
    val lifecycleDownloadFileServiceObserver: LifecycleEventObserver
}
