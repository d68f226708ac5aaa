package ru.velnevan.app.api.doc.responses

/**
 * The token pair of an anonymous user; with no arguments this is an unsuccessful response with no
 * data.
 */
class PostUserAuthAnonymousResponseBody(
    success: Boolean = false,
    data: Data? = null
) : BaseResponse<PostUserAuthAnonymousResponseBody.Data?>(data, success) {

    data class Data(
        val accessToken: String?,
        val refreshToken: String?
    )
}
