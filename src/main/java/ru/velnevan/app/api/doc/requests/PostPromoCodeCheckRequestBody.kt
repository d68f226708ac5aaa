package ru.velnevan.app.api.doc.requests

/**
 * Same shape as the activate body; only the endpoint differs.
 */
data class PostPromoCodeCheckRequestBody(
    val code: String
)
