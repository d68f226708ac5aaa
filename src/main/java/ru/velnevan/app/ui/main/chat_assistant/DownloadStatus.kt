/*
 * Download states for file messages; the mapper only ever sets NOT_DOWNLOADED or DOWNLOADED.
 */
package ru.velnevan.app.ui.main.chat_assistant

enum class DownloadStatus {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED
}
