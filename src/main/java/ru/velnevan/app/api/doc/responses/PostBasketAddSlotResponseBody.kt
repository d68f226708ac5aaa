/*
 * Works like the duty slot body, but its payload also carries an isFree flag.
 */
package ru.velnevan.app.api.doc.responses

class PostBasketAddSlotResponseBody : BaseResponse<PostBasketAddSlotResponseBody.Data?>() {
    class Data(val priceBase: Int, val priceDiscount: Int, val isFree: Boolean)
}
