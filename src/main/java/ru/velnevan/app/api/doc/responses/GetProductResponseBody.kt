/*
 * Passes one required Product positionally as BaseResponse's first argument.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.product.Product

class GetProductResponseBody(data: Product) : BaseResponse<Product>(data)
