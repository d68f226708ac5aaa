/*
 * Wraps an optional Medcard list; success defaults to false and data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.medcards.Medcard

class GetMedcardResponseBody(
    success: Boolean = false,
    data: List<Medcard>? = null
) : BaseResponse<List<Medcard>?>(data = data, success = success)
