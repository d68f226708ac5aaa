/*
 * Calls the single-choice presenter makes on its screen to show answers and submit.
 */
package ru.velnevan.app.ui.chat.smart.single_simple

import ru.velnevan.app.base.widgets.WidgetItem

interface View {

    fun showContent(items: List<WidgetItem>)

    fun notifyOnAnswerReady(ready: Boolean)

    fun performSendClick()
}
