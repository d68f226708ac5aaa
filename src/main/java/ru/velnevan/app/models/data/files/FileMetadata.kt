/*
 * Describes an uploaded file: title, size, MIME type, upload date, URL and optional category.
 */
package ru.velnevan.app.models.data.files

import org.joda.time.LocalDate

class FileMetadata(
    val id: Long,
    val descriptionFile: String? = null,
    val title: String,
    val size: Long,
    val mime: String,
    val uploadedAt: LocalDate,
    val url: String,
    val type: FileType?
)
