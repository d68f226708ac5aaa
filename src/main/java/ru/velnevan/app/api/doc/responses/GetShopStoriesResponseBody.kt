/*
 * Wraps an optional list of Stories; success defaults to false and data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.shop.Stories

class GetShopStoriesResponseBody(
    success: Boolean = false,
    data: List<Stories>? = null
) : BaseResponse<List<Stories>?>(data = data, success = success)
