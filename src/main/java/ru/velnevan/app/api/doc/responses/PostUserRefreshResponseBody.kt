package ru.velnevan.app.api.doc.responses

/**
 * The new token pair; with no arguments this is an unsuccessful response with no data.
 */
class PostUserRefreshResponseBody(
    success: Boolean = false,
    data: Data? = null
) : BaseResponse<PostUserRefreshResponseBody.Data?>(data, success) {

    data class Data(
        val accessToken: String?,
        val refreshToken: String?
    )
}
