/*
 * Wraps telecheckup answers so they are all posted together under one list field.
 */
package ru.velnevan.app.api.doc.requests

import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer

class PostTelecheckupsStepsIdQuestionnaireQuestionListAnswersRequestBody(
    val list: List<TelecheckupAnswer>
)
