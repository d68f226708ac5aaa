/*
 * Carries a single nullable Document; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.documents.Document

class GetUserOrderPdfResponseBody(
    success: Boolean = false,
    data: Document? = null
) : BaseResponse<Document?>(data, success)
