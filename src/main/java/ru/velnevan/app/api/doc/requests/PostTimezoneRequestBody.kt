/*
 * Body that posts a timezone as a single numeric id.
 */
package ru.velnevan.app.api.doc.requests

data class PostTimezoneRequestBody(
    val id: Long
)
