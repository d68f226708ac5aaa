/*
 * Wraps an optional list of Sex entries, defaulting success to false and data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.sex.Sex

class GetSexResponseBody(
    success: Boolean = false,
    data: List<Sex>? = null
) : BaseResponse<List<Sex>?>(data = data, success = success)
