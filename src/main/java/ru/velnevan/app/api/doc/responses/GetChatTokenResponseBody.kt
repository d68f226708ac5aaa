/*
 * Response carrying a token string and a question id that may be null.
 */
package ru.velnevan.app.api.doc.responses

class GetChatTokenResponseBody : BaseResponse<GetChatTokenResponseBody.Data>() {
    data class Data(
        val token: String,
        val questionId: Long?
    )
}
