/*
 * BaseResponse over a phone auth payload, which is passed as the only base constructor argument;
 * every payload field is nullable.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.services.registration_flow.RegistrationFlow

class PostPhoneAuthResponseBody(
    data: Data,
) : BaseResponse<PostPhoneAuthResponseBody.Data>(data) {

    data class Data(
        val accessToken: String?,
        val refreshToken: String?,
        val userRegister: Boolean?,
        val flow: RegistrationFlow?,
        val code: String?,
    )
}
