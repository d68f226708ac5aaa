package ru.velnevan.app.api.doc.requests

/**
 * Only the id of the medcard to make current is sent.
 */
data class PostMedcardCurrentRequestBody(val id: Long)
