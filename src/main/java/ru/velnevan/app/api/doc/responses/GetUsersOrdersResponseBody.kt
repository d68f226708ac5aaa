/*
 * Carries a nullable Consultation list passed by name; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.consultations.Consultation

class GetUsersOrdersResponseBody(
    success: Boolean = false,
    data: List<Consultation>? = null
) : BaseResponse<List<Consultation>?>(data = data, success = success)
