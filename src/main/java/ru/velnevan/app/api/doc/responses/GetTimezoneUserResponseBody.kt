/*
 * Carries a single nullable Timezone; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.timezone_region.Timezone

class GetTimezoneUserResponseBody(
    success: Boolean = false,
    data: Timezone? = null
) : BaseResponse<Timezone?>(data, success)
