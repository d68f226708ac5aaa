/*
 * Payload is a list of Banner; data defaults to null, success to false.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.banners.Banner

class GetBannersResponseBody(success: Boolean = false, data: List<Banner>?=null) : BaseResponse<List<Banner>>(data, success)
