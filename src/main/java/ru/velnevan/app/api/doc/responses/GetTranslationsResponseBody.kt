/*
 * A non-null string map is required at construction; only success defaults, to false.
 */
package ru.velnevan.app.api.doc.responses

class GetTranslationsResponseBody(
    success: Boolean = false,
    data: Map<String, String>
) : BaseResponse<Map<String, String>?>(data, success)
