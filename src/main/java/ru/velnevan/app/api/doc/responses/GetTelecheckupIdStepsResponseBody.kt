/*
 * Carries a nullable TelecheckupStep list; defaults give success false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

class GetTelecheckupIdStepsResponseBody(
    success: Boolean = false,
    data: List<TelecheckupStep>? = null,
) : BaseResponse<List<TelecheckupStep>?>(data, success)
