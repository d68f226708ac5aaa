/*
 * Wraps an optional InfoAboutUs object; success defaults to false and data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.info_about_us.InfoAboutUs

class GetPartnerAboutResponseBody(
    success: Boolean = false,
    data: InfoAboutUs? = null
) : BaseResponse<InfoAboutUs?>(data = data, success = success)
