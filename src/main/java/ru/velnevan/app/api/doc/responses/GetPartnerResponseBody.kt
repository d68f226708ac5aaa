/*
 * Passes a required Partner list positionally as BaseResponse's first argument.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.partner.Partner

class GetPartnerResponseBody(data: List<Partner>) : BaseResponse<List<Partner>>(data)
