package ru.velnevan.app.models.data.documents

/**
 * A PDF ready to be saved: title is the file name and content the Base64-encoded file.
 */
class DocumentPdf(
    val title: String,
    val content: String
)
