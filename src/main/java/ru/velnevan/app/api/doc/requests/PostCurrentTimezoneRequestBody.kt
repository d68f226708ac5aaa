/*
 * Holds a single Long id that forms the whole request body.
 */
package ru.velnevan.app.api.doc.requests

data class PostCurrentTimezoneRequestBody(val id: Long)
