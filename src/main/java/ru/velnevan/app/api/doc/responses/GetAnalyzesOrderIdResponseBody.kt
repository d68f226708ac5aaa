/*
 * Wraps one AnalyzesOrder; success stays false unless passed, and data stays null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalyzesOrder

class GetAnalyzesOrderIdResponseBody(success: Boolean = false, data: AnalyzesOrder?=null) : BaseResponse<AnalyzesOrder>(data, success)
