/*
 * Carries a single nullable BasketCalculate; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.BasketCalculate

class PostAnalyzesBasketCalculateResponseBody(
    success: Boolean = false,
    data: BasketCalculate? = null
) : BaseResponse<BasketCalculate?>(data, success)
