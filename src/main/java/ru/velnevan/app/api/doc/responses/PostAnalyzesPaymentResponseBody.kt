/*
 * Carries a single nullable AnalyzesOrder; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalyzesOrder

class PostAnalyzesPaymentResponseBody(
    success: Boolean = false,
    data: AnalyzesOrder? = null
) : BaseResponse<AnalyzesOrder?>(data, success)
