/*
 * Holds a file category as id, code and display title.
 */
package ru.velnevan.app.models.data.files

class FileType(
    val id: Long,
    val code: String,
    val title: String
)
