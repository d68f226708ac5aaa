package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.TelecheckupMedcardsInfo

/**
 * ### Response for GET | /shop/products/{productId}/emc_for_update
 * ```
 * {
 *     "success" : true,
 *     "data" : TelecheckupMedcardsInfo
 * }
 * ```
 */
class GetShopProductsIdEmcForUpdateResponseBody(
    success: Boolean = false,
    data: TelecheckupMedcardsInfo? = null
) : BaseResponse<TelecheckupMedcardsInfo?>(data = data, success = success)
