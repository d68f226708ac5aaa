package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.shop.ShopProductCategory

/**
 * ### Response for GET | /shop/products/categories
 * ```
 * {
 *     "success" : true,
 *     "data" : [array ShopProductCategory]
 * }
 * ```
 */
class GetShopProductsCategoriesResponseBody(
    success: Boolean = false,
    data: List<ShopProductCategory>? = null
) : BaseResponse<List<ShopProductCategory>?>(data = data, success = success)
