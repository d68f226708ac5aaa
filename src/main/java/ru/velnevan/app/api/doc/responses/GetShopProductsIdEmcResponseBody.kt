package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.TelecheckupMedcardsInfo

/**
 * ### Response for GET | /shop/products/{productId}/emc
 * ```
 * {
 *     "success" : true,
 *     "data" : TelecheckupMedcardsInfo
 * }
 * ```
*/
class GetShopProductsIdEmcResponseBody(
    success: Boolean = false,
    data: TelecheckupMedcardsInfo? = null
) : BaseResponse<TelecheckupMedcardsInfo?>(data = data, success = success)
