/*
 * BaseResponse over a coupon check result: a validity flag plus an optional message.
 */
package ru.velnevan.app.api.doc.responses

class PostOrdersDiscountCouponCheckResponseBody : BaseResponse<PostOrdersDiscountCouponCheckResponseBody.Data>() {

    data class Data(
        val isValid: Boolean,
        val message: String?,
    )
}
