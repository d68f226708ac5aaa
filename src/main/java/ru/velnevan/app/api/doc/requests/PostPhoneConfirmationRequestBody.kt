/*
 * Both the phone and the code are sent; neither may be null.
 */
package ru.velnevan.app.api.doc.requests

data class PostPhoneConfirmationRequestBody(
    val phone: String,
    val code: String
)
