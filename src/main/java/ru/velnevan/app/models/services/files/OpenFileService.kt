/*
 * Opens a file in another app and reports a reason string on failure.
 */
package ru.velnevan.app.models.services.files

import java.io.File

interface OpenFileService {

    fun openFile(file: File, onFailedCallback: (reason: String) -> Unit = {})
}
