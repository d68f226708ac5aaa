package ru.velnevan.app.api.doc.requests

/**
 * The push token with the application bundle, its version code and the platform name.
 */
data class PostFirebaseTokenRequestBody(
    val token: String,
    val bundle: String,
    val version: Int,
    val platform: String
)
