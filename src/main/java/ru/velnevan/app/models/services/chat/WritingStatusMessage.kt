/*
 * Builds the typing indicator payload, mapping the started flag to a started or stopped status
 * under the typing2 type.
 */
package ru.velnevan.app.models.services.chat

data class WritingStatusMessage(
    val data: Data
) {

    data class Data(
        val type: String = "typing2",
        val status: String
    )

    companion object {

        fun build(started: Boolean): WritingStatusMessage {
            return WritingStatusMessage(Data(status = if (started) "started" else "stopped"))
        }
    }
}
