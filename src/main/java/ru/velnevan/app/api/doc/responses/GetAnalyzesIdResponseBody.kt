/*
 * Wraps a single AnalysisDetails payload; with no arguments it is unsuccessful and empty.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalysisDetails

class GetAnalyzesIdResponseBody(success: Boolean = false, data: AnalysisDetails?=null) : BaseResponse<AnalysisDetails>(data, success)
