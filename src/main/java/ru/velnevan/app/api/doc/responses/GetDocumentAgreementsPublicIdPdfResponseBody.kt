/*
 * Wraps one optional Document in BaseResponse; omitted arguments give success false and null data.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.documents.Document

class GetDocumentAgreementsPublicIdPdfResponseBody(
    success: Boolean = false,
    data: Document? = null
) : BaseResponse<Document?>(data = data, success = success)
