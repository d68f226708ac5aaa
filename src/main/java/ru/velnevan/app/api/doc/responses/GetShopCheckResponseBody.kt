/*
 * Envelope whose Data payload holds one shopIsShow flag; the class takes no constructor arguments.
 */
package ru.velnevan.app.api.doc.responses

class GetShopCheckResponseBody() : BaseResponse<GetShopCheckResponseBody.Data>(){
    class Data(
        val shopIsShow: Boolean
    )
}
