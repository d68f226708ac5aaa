/*
 * Response with a Doctor list, passing data and then success to BaseResponse.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctors.Doctor

class GetDoctorsResponseBody(
    success: Boolean = false,
    data: List<Doctor>? = null
) : BaseResponse<List<Doctor>>(data, success)
