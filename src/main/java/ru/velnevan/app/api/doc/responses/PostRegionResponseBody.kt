/*
 * BaseResponse whose payload wraps a single non-null RegistrationFlow; the base constructor gets
 * no arguments.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.services.registration_flow.RegistrationFlow

class PostRegionResponseBody : BaseResponse<PostRegionResponseBody.Data>() {

    data class Data(
        val flow: RegistrationFlow,
    )
}
