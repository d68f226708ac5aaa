package ru.velnevan.app.api.doc.requests

/**
 * clientId is null when no profile is cached; Gson then leaves it out.
 */
data class PostUpdateCheckRequestBody(
    val clientId: Long?,
    val version: String,
    val platform: String,
    val osVersion: String,
    val flavor: String,
    val deviceModel: String
)
