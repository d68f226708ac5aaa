/*
 * Same shape as the full basket response: an optional AnalyzesBasket plus success flag.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.analyzes.AnalyzesBasket

class GetAnalyzesBasketShortResponseBody(success: Boolean=false, data: AnalyzesBasket?=null) : BaseResponse<AnalyzesBasket>(data,success)
