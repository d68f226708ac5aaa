package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.specializations.SpecializationDetails

/**
 * Response for GET | /reference/specializations
 * ```
 *  {
 *      "success": true,
 *      "data": [array SpecializationDetails]
 *  }
 * ```
 */
class GetReferenceSpecializationsResponseBody(
    success: Boolean = false,
    data: List<SpecializationDetails>? = null
) : BaseResponse<List<SpecializationDetails>?>(data = data, success = success)
