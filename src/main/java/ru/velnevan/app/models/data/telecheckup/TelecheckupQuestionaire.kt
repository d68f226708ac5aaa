/*
 * A questionnaire made of questions, with an optional description that defaults to null.
 */
package ru.velnevan.app.models.data.telecheckup

class TelecheckupQuestionaire(val description: String? = null,
                              val questions: List<TelecheckupQuestion>) {
}
