/*
 * Payload is a list of AnalysisGroup; when omitted it is null, not an empty list.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalysisGroup

class GetAnalyzesGroupsResponseBody(success: Boolean = false, data: List<AnalysisGroup>?=null) :
    BaseResponse<List<AnalysisGroup>>(data, success)
