package ru.velnevan.app.ui.main.chat_assistant

interface OutgoingMessage {
    /**
     * Delivery state of a message sent by the user.
     */
    enum class Status {
        SENDING, //исходящее сообщение
        SENT, //доставлено
        READ, //прочитано ассистентом
        FAILED
    }

}
