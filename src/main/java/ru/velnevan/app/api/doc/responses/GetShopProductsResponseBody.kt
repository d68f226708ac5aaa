package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.shop.ShopProductShortInfo

/**
 * Response for GET | /shop/products
 *  ```
 *{
 *    "success": true,
 *    "data": [array ShopProductShortInfo]
 *}
 *  ```
 */
class GetShopProductsResponseBody(
    success: Boolean = false,
    data: List<ShopProductShortInfo>? = null
) : BaseResponse<List<ShopProductShortInfo>?>(data = data, success = success)
