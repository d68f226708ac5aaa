/*
 * Groups the delivery states an outgoing chat message can report.
 */
package ru.velnevan.app.ui.chat

interface OutgoingMessage {
    enum class Status {SENDING, SENT, READ, FAILED}
}
