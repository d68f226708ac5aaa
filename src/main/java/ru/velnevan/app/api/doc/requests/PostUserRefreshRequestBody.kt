/*
 * Only the refresh token is sent, to obtain a new token pair.
 */
package ru.velnevan.app.api.doc.requests

data class PostUserRefreshRequestBody(
    val refreshToken: String
)
