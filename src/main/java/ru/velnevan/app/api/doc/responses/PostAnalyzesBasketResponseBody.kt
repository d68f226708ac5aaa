/*
 * Carries a single nullable AnalyzesBasket; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalyzesBasket

class PostAnalyzesBasketResponseBody(
    success: Boolean = false,
    data: AnalyzesBasket? = null
) : BaseResponse<AnalyzesBasket?>(data, success)
