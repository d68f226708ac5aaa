/*
 * Passes a required ProfileProduct list positionally as BaseResponse's first argument.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.product.ProfileProduct

class GetProfileProductsResponseBody(data: List<ProfileProduct>) : BaseResponse<List<ProfileProduct>>(data)
