/*
 * Request body with a single Boolean flag; it has no @SerializedName, so the key is its property
 * name.
 */
package ru.velnevan.app.api.doc.requests

data class PostAgreementsAdvertisingRequestBody(
    val isEnableAdvertising: Boolean
)
