/*
 * Response with a DoctorSearchItem list; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.doctor_search_item.DoctorSearchItem

class GetDoctorsByFullNameResponseBody(
    success: Boolean = false,
    data: List<DoctorSearchItem>? = null
) : BaseResponse<List<DoctorSearchItem>>(data, success)
