/*
 * Carries a single nullable TelecheckupQuestionaire object, not a list; defaults give false and
 * null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestionaire

class GetTelecheckupsStepsIdQuestionnaireQuestionListV2ResponseBody(
    success: Boolean = false,
    data: TelecheckupQuestionaire? = null
) : BaseResponse<TelecheckupQuestionaire?>(data, success)
