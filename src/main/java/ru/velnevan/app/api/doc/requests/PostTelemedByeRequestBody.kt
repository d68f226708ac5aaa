/*
 * Call-ending message. By default it sends type "bye" with useMediaServer set to true.
 */
package ru.velnevan.app.api.doc.requests

data class PostTelemedByeRequestBody(
    val type: String = "bye",
    val useMediaServer: Boolean = true
)
