/*
 * Here data has no default and must be non-null, even though the inherited type argument allows
 * null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.timezone_region.Timezone

class GetTimezonesResponseBody(
    success: Boolean = false,
    data: List<Timezone>
) : BaseResponse<List<Timezone>?>(data, success)
