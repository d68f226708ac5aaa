package ru.velnevan.app.api.doc.requests

import java.io.File

/**
 * Not a data class, so equals compares references, not list contents. Each file's content is sent
 * as Base64 by FileGsonTypeAdapter.
 */
class PostUserFilesCreateRequestBody(
    val files: List<FileInfo>
) {
    class FileInfo(
        val name: String,
        val typeId: Long,
        val file: File,
        val mimeType: String?,
        val fileName: String
    )
}
