/*
 * Response typed to carry a single Timezone object as its payload.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.timezone_region.Timezone

class GetCurrentTimezoneResponseBody : BaseResponse<Timezone>()
