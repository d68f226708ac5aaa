/*
 * BaseResponse typed directly to Product, with no wrapper or constructor arguments.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.product.Product

class PostShopProductsBuyResponseBody : BaseResponse<Product>()
