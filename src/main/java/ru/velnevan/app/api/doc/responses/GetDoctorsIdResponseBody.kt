/*
 * Response with one DoctorDetails; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctors.DoctorDetails

class GetDoctorsIdResponseBody(
    success: Boolean = false,
    data: DoctorDetails? = null
) : BaseResponse<DoctorDetails>(data, success)
