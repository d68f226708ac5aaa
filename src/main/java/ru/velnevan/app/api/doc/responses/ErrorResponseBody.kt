package ru.velnevan.app.api.doc.responses

/**
 * The body of a failed response: data.error carries the server's numeric code and its message.
 * Gson fills it by reflection, so a body without these keys leaves them null.
 */
class ErrorResponseBody(
    success: Boolean = false,
    data: Data? = null
) : BaseResponse<ErrorResponseBody.Data?>(data, success) {

    class Data(val error: Error)

    class Error(
        val code: Int,
        val message: String
    )
}
