/*
 * BaseResponse over a DocumentShortInfo list; the defaults give success false and null data.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.documents.DocumentShortInfo

class PostDocumentAgreementsResponseBody(
    success: Boolean = false,
    data: List<DocumentShortInfo>? = null
) : BaseResponse<List<DocumentShortInfo>>(data, success)
