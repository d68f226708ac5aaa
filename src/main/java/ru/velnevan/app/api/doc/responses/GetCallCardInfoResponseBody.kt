/*
 * Response carrying a CallPartner; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.call_partner_popup.CallPartner

class GetCallCardInfoResponseBody(
    success: Boolean = false,
    data: CallPartner? = null
) : BaseResponse<CallPartner>(data, success)
