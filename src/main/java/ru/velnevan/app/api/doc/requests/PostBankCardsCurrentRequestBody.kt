/*
 * Wraps a single Long id as the whole body of a request.
 */
package ru.velnevan.app.api.doc.requests

data class PostBankCardsCurrentRequestBody(val id: Long)
