/*
 * Response envelope whose Data payload carries one esiaUrl string; the class takes no constructor
 * arguments.
 */
package ru.velnevan.app.api.doc.responses

class GetEsiaAuthResponseBody: BaseResponse<GetEsiaAuthResponseBody.Data>(){

    data class Data(
        val esiaUrl: String
    )
}
