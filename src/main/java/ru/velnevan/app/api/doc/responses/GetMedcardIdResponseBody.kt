/*
 * Wraps a single optional Medcard; success defaults to false, data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.medcards.Medcard

class GetMedcardIdResponseBody(
    success: Boolean = false,
    data: Medcard? = null
) : BaseResponse<Medcard?>(data = data, success = success)
