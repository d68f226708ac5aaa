/*
 * Callbacks the presenter uses to render answers, report readiness, and send.
 */
package ru.velnevan.app.ui.chat.smart.multi

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun refreshAnswers(list: List<WidgetItem>)
    fun notifyOnAnswerReady(ready: Boolean)
    fun performSendClick()
}
