/*
 * Carries a nullable Telechackup list; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.Telechackup

class GetTelecheckupsResponseBody(
    success: Boolean = false,
    data: List<Telechackup>? = null
) : BaseResponse<List<Telechackup>?>(data, success)
