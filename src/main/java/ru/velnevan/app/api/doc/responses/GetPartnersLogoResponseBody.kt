/*
 * Wraps a Logo payload holding a required logo file and an optional doubleLogo file.
 */
package ru.velnevan.app.api.doc.responses

import java.io.File

class GetPartnersLogoResponseBody(data: Logo) : BaseResponse<GetPartnersLogoResponseBody.Logo>(data){
    data class Logo(
        val logo : File,
        val doubleLogo : File?
    )
}
