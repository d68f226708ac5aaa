/*
 * A Throwable whose message defaults to a download-start failure text.
 */
package ru.velnevan.app.models.services.download_file

class StartDownloadFileException (
    override val message: String = "Start Download Failed"
) : Throwable()
