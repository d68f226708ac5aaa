/*
 * Carries a nullable TelecheckupQuestion list and is built only through BaseResponse's no-argument
 * constructor.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.telecheckup.TelecheckupQuestion

class GetTelecheckupsStepsIdQuestionnaireQuestionListResponseBody :
    BaseResponse<List<TelecheckupQuestion>?>()
