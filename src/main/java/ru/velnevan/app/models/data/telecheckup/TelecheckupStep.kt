/*
 * A single telecheckup step with a completion status and a type, whose nested enums Telechackup
 * also uses for its own fields.
 */
package ru.velnevan.app.models.data.telecheckup

class TelecheckupStep(val id: Long,
                      val title: String,
                      val completeStatus: CompleteStatus,
                      val imageUrl: String?,
                      val type: Type,
                      val disabledText: String) {
    enum class CompleteStatus {
        COMPLETE,
        CURRENT,
        NEXT
    }

    enum class Type {
        RESEARCH,
        QUESTIONNAIRE,
        CONSULTATION
    }
}
