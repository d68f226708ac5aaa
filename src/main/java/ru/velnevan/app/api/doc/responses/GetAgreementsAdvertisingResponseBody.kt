/*
 * Typed response whose payload is a single Newsletter, forwarded to BaseResponse with arguments
 * reordered.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.newsletter.Newsletter

class GetAgreementsAdvertisingResponseBody(success: Boolean = false, data: Newsletter?=null) : BaseResponse<Newsletter>(data, success)
