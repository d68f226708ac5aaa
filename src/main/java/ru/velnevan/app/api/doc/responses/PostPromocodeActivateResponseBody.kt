/*
 * BaseResponse over a promocode activation payload: a non-null registration flow, an
 * already-registered flag and an optional esiaUrl.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.services.registration_flow.RegistrationFlow

class PostPromocodeActivateResponseBody : BaseResponse<PostPromocodeActivateResponseBody.Data>() {

    data class Data(
        val flow: RegistrationFlow,
        val alreadyRegister: Boolean,
        val esiaUrl: String?,
    )
}
