/*
 * Wraps a non-null DocumentShortInfo list; data has no default, while success defaults to false.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.documents.DocumentShortInfo

class GetDocumentAgreementsResponseBody(
    success: Boolean = false,
    data: List<DocumentShortInfo>,
) : BaseResponse<List<DocumentShortInfo>>(data = data, success = success)
