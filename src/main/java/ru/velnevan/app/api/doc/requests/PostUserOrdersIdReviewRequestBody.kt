package ru.velnevan.app.api.doc.requests

/**
 * The rating and the review text; callers send "" when there is no text.
 */
data class PostUserOrdersIdReviewRequestBody(
    val rating: Int,
    val review: String
)
