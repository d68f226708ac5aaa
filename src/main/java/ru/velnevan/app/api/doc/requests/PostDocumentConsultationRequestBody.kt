package ru.velnevan.app.api.doc.requests

/**
 * The consultation id may be null; Gson then leaves the key out, as it skips null fields by
 * default.
 */
data class PostDocumentConsultationRequestBody(
    val consultationId: Long?
)
