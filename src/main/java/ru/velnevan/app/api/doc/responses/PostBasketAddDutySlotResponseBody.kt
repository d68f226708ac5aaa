/*
 * The payload pairs a base price and a discounted price, both as Int values.
 */
package ru.velnevan.app.api.doc.responses

class PostBasketAddDutySlotResponseBody :
    BaseResponse<PostBasketAddDutySlotResponseBody.Data?>() {
    class Data(val priceBase: Int, val priceDiscount: Int)
}
