/*
 * Wraps an optional list of ReceptionType entries; success defaults to false and data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.reception_type.ReceptionType

class GetReceptionTypeListResponseBody(
    success: Boolean = false,
    data: List<ReceptionType>? = null
) : BaseResponse<List<ReceptionType>?>(data = data, success = success)
