/*
 * Base type for smart-chat questions; every parameter has a default, and the subclasses here call
 * Question() with no arguments, so their base fields keep those defaults.
 */
package ru.velnevan.app.models.data.chat.smart

open class Question(
        val id: Long = 0,
        val type: Type = Type.TSAR,
        val title: String = "",
        val answersSearchRequired: Boolean = false,
        val refuseSessionTitle: String? = null,
        val refuseSessionAvailability: Boolean? = null,
        val returnTitle: String = "",
        val returnAvailability: Boolean = false
) {

    enum class Type {
        TSAR,
        TEXT,
        DOUBLE_PICKER,
        SINGLE_PICKER,
        MULTI,
        SINGLE_SIMPLE
    }

}
