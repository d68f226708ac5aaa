/*
 * BaseResponse over coupon validity and an optional message, the same shape as the orders coupon
 * check.
 */
package ru.velnevan.app.api.doc.responses

class PostShopProductsDiscountCouponCheckResponseBody :
    BaseResponse<PostShopProductsDiscountCouponCheckResponseBody.Data>() {

    data class Data(
        val isValid: Boolean,
        val message: String?,
    )
}
