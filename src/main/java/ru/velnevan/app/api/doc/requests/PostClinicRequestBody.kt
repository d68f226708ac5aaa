/*
 * Wraps one Long id as the entire body of a request.
 */
package ru.velnevan.app.api.doc.requests

data class PostClinicRequestBody(val id: Long)
