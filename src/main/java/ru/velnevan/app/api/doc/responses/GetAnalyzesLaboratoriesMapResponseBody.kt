/*
 * Payload is a list of Laboratory entries, null by default rather than empty.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.Laboratory

class GetAnalyzesLaboratoriesMapResponseBody(success: Boolean = false, data: List<Laboratory>?=null) : BaseResponse<List<Laboratory>>(data, success)
