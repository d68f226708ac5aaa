/*
 * Three states for a download: not started, in progress and complete.
 */
package ru.velnevan.app.ui.chat

enum class DownloadStatus {
    NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED
}
