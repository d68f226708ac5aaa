/*
 * Same shape as the telecheckups list body: a nullable Telechackup list, with defaults false and
 * null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.Telechackup

class GetTelecheckupsCompletedResponseBody(
    success: Boolean = false,
    data: List<Telechackup>? = null
) : BaseResponse<List<Telechackup>?>(data, success)
