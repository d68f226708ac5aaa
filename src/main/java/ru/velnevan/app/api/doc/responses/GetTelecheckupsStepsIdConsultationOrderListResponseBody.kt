/*
 * Has no constructor parameters, so success and data come from BaseResponse's own defaults.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.TelecheckupConsultationsStepInfo

class GetTelecheckupsStepsIdConsultationOrderListResponseBody :
    BaseResponse<TelecheckupConsultationsStepInfo?>()
