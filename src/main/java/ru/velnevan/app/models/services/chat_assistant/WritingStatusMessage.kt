/*
 * Typing-indicator payload of type typing2. build turns true into status started and false into
 * stopped.
 */
package ru.velnevan.app.models.services.chat_assistant

data class WritingStatusMessage(
    val data: Data
) {
    companion object {
        fun build(started: Boolean) = WritingStatusMessage(
            Data(
                type = "typing2",
                status = if (started) "started" else "stopped"
            )
        )
    }

    data class Data(
        val type: String = "typing2",
        val status: String
    )
}
