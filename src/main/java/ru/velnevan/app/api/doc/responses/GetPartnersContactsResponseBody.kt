/*
 * Wraps an optional list of SupportPhone entries; success defaults to false and data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.support_phones.SupportPhone

class GetPartnersContactsResponseBody(
    success: Boolean = false,
    data: List<SupportPhone> ? = null
) : BaseResponse<List<SupportPhone>?>(data = data, success = success)
