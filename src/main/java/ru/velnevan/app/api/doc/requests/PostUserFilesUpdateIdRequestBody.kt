package ru.velnevan.app.api.doc.requests

/**
 * The new title and the whole file type object; the file id travels in the path.
 */
data class PostUserFilesUpdateIdRequestBody(
    val title: String,
    val fileType: FileType
) {
    data class FileType(
        val id: Long,
        val code: String,
        val title: String
    )
}
