/*
 * Only the phone number the code should go to is sent.
 */
package ru.velnevan.app.api.doc.requests

data class PostPhoneSendCodeRequestBody(
    val phone: String
)
