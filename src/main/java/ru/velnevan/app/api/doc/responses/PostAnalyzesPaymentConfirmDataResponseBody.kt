/*
 * Carries a single nullable AnalyzesOrder, the same payload type as the payment response body.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalyzesOrder

class PostAnalyzesPaymentConfirmDataResponseBody(
    success: Boolean = false,
    data: AnalyzesOrder? = null
) : BaseResponse<AnalyzesOrder?>(data, success)
