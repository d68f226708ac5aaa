/*
 * Carries a nullable Specialization list; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.specializations.Specialization

class GetSpecializationsResponseBody(
    success: Boolean = false,
    data: List<Specialization>? = null
) : BaseResponse<List<Specialization>?>(data, success)
