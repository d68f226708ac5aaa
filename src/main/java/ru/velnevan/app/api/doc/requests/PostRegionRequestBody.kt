package ru.velnevan.app.api.doc.requests

/**
 * Only the id of the selected region is sent.
 */
data class PostRegionRequestBody(
    val id: Long
)
