/*
 * Response carrying one AnalyzesBasket; both constructor arguments are optional and passed
 * straight through.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalyzesBasket

class GetAnalyzesBasketResponseBody(success: Boolean=false, data: AnalyzesBasket?=null) : BaseResponse<AnalyzesBasket>(data,success)
