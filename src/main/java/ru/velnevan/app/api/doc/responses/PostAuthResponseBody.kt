/*
 * Both arguments are required, and the payload is a nested class holding one access token string.
 */
package ru.velnevan.app.api.doc.responses

class PostAuthResponseBody(success: Boolean, data: Data) : BaseResponse<PostAuthResponseBody.Data?>(
    data,
    success
) {
    data class Data(val accessToken: String)
}
