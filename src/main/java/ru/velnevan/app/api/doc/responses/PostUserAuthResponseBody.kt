package ru.velnevan.app.api.doc.responses

/**
 * With no arguments this is an unsuccessful response with no data.
 */
class PostUserAuthResponseBody(
    success: Boolean = false,
    data: Data? = null
) : BaseResponse<PostUserAuthResponseBody.Data?>(data, success) {

    data class Data(
        val accessToken: String?,
        val refreshToken: String?
    )
}
