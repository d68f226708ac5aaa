/*
 * Holds the login and password sent together as one request body.
 */
package ru.velnevan.app.api.doc.requests

data class PostAuthRequestBody(
    val login: String,
    val password: String
)
