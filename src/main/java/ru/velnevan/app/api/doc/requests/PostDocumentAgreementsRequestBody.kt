package ru.velnevan.app.api.doc.requests

/**
 * The document is named by its String public id; the consultation by a Long id.
 */
data class PostDocumentAgreementsRequestBody(
    val documentId: String,
    val consultationId: Long
)
