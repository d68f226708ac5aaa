package ru.velnevan.app.api.doc.requests

/**
 * Only the new email is sent; it is passed through as given.
 */
data class PostChangeEmailRequestBody(
    val email: String
)
