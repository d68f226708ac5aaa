/*
 * BaseResponse whose required payload holds only a nullable code string.
 */
package ru.velnevan.app.api.doc.responses

class PostPhoneSendCodeResponseBody(
    data: Data,
) : BaseResponse<PostPhoneSendCodeResponseBody.Data>(data) {

    data class Data(
        val code: String?,
    )
}
