package ru.velnevan.app.api.doc.requests

/**
 * Same fields as PostFirebaseTokenRequestBody; sent to the VoIP token endpoint.
 */
data class PostFirebaseSetTokenVoipRequestBody(
    val token: String,
    val bundle: String,
    val version: Int,
    val platform: String
)
