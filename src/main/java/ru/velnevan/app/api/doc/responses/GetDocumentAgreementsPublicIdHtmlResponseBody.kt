package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.documents.Document

/**
 * Ответ от GET запроса для получения HTML документа соглашения
 */
class GetDocumentAgreementsPublicIdHtmlResponseBody(
    success: Boolean = false,
    data: Document? = null
) : BaseResponse<Document>(data, success)
