/*
 * Fixes the payload to one AnalyzesBasket; arguments arrive success-first but reach BaseResponse
 * data-first.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalyzesBasket

class DeleteAnalyzesBasketResponseBody(success: Boolean = false, data: AnalyzesBasket?=null) : BaseResponse<AnalyzesBasket>(data, success)
