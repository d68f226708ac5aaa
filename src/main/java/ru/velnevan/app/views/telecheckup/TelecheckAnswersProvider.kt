/*
 * Lets FormViewGroup collect a TelecheckupAnswer from any question view.
 */
package ru.velnevan.app.views.telecheckup

import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer

interface TelecheckAnswersProvider {
    fun setQuestionId(id: Long)
    val answer: TelecheckupAnswer
}
