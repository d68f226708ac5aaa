/*
 * Wraps an optional AvailableInfoAboutUs object, forwarding success and data by name, defaulted to
 * false and null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.info_about_us.AvailableInfoAboutUs

class GetPartnerAvailableAboutResponseBody(
    success: Boolean = false,
    data: AvailableInfoAboutUs? = null
) : BaseResponse<AvailableInfoAboutUs?>(data = data, success = success)
