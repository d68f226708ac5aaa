/*
 * Response with a DoctorExpert list; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctors_experts.DoctorExpert

class GetDoctorsExpertResponseBody(
    success: Boolean = false,
    data: List<DoctorExpert>? = null
) : BaseResponse<List<DoctorExpert>>(data, success)
