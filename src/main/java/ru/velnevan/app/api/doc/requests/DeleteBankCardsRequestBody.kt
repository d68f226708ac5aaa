/*
 * Request body with a single id field; it has no @SerializedName, so the key is its property name.
 */
package ru.velnevan.app.api.doc.requests

data class DeleteBankCardsRequestBody(val id: Long)
