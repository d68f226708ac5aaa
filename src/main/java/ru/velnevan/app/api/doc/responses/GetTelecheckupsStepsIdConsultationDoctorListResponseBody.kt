/*
 * Carries a nullable DoctorSearchItem list; the arguments are passed to BaseResponse positionally
 * as data, then success.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctor_search_item.DoctorSearchItem

class GetTelecheckupsStepsIdConsultationDoctorListResponseBody(
    success: Boolean = false,
    data: List<DoctorSearchItem>? = null
) : BaseResponse<List<DoctorSearchItem>?>(data, success)
