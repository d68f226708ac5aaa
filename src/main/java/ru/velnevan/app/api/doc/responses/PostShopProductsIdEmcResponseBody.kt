/*
 * BaseResponse typed directly to Product, the same shape as the buy response.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.product.Product

class PostShopProductsIdEmcResponseBody : BaseResponse<Product>()
