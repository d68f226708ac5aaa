/*
 * Holds a loaded document: HTML body, optional file name, base64 PDF and attachment.
 */
package ru.velnevan.app.models.data.documents

class Document(
    val fileName: String?,
    val html: String,
    val pdfBase64: String?,
    val attachment: String?
)
