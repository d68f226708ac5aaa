/*
 * BaseResponse over old and current Price values; Data is a plain class, so it lacks data-class
 * equals and copy.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.shop.Price

class PostShopProductsBuyInfoResponseBody : BaseResponse<PostShopProductsBuyInfoResponseBody.Data>() {

    class Data(
        val oldPrice: Price,
        val price: Price,
    )
}
