/*
 * Wraps an optional list of DutySpecialization in BaseResponse, defaulting to success false and
 * null data.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.specializations.DutySpecialization

class GetDutySpecializationsResponseBody(
    success: Boolean = false,
    data: List<DutySpecialization>? = null
) : BaseResponse<List<DutySpecialization>?>(data = data, success = success)
