/*
 * Answer view kinds the presenter picks from each question's type.
 */
package ru.velnevan.app.ui.chat.smart

enum class AnswerViewType {
    TEXT,
    DOUBLE_PICKER,
    SINGLE_PICKER,
    MULTI,
    SINGLE_SIMPLE
}
