/*
 * Three states a smart chat session can report, in declared order.
 */
package ru.velnevan.app.models.data.chat.smart

enum class SmartChatSessionStatus {
    NEXT_QUESTION, LAST_QUESTION, SESSION_COMPLETED
}
