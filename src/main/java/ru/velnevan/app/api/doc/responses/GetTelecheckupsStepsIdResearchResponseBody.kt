/*
 * Carries a nullable TelecheckupResearchStepInfo payload and relies entirely on BaseResponse's
 * constructor defaults.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.TelecheckupResearchStepInfo

class GetTelecheckupsStepsIdResearchResponseBody :
    BaseResponse<TelecheckupResearchStepInfo?>()
