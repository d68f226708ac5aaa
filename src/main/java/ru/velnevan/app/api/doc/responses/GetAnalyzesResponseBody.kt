/*
 * Payload is a list of Analysis items; fields default to null and false.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.Analysis

class GetAnalyzesResponseBody(success: Boolean = false, data: List<Analysis>?=null) : BaseResponse<List<Analysis>>(data, success)
