/*
 * Response with one DoctorExpertDetails; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctors_experts.DoctorExpertDetails

class GetDoctorsExpertIdResponseBody(
    success: Boolean = false,
    data: DoctorExpertDetails? = null
) : BaseResponse<DoctorExpertDetails>(data, success)
