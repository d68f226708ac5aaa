/*
 * Response with a DoctorReview list; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctor_reviews.DoctorReview

class GetDoctorsIdReviewResponseBody(
    success: Boolean = false,
    data: List<DoctorReview>? = null
) : BaseResponse<List<DoctorReview>>(data, success)
