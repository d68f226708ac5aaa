package ru.velnevan.app.api.doc.requests

/**
 * Same shape as PostAuthRequestBody: login and password are passed through as given.
 */
data class PostUserAuthRequestBody(
    val login: String,
    val password: String
)
