/*
 * Presenter for the text answer screen. On creation it reads the current smart chat question from
 * the injected service and sends its hint and stored value to the view.
 */
package ru.velnevan.app.ui.chat.smart.text

import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.models.data.chat.smart.TextQuestion
import ru.velnevan.app.models.services.chat.smart.SmartChatService

class Presenter(view: View) : MvpPresenter<View>(view) {

    private val smartChatService: SmartChatService by inject()


    override fun onCreate() {
        // The cast fails fast with an IllegalStateException naming the actual class, so this
        // screen may open only while a TextQuestion is current. A null hint or value becomes an
        // empty string.
        val textQuestion = smartChatService.currentQuestion as? TextQuestion
            ?: error(
                "Current question must be TextQuestion. Found: ${smartChatService.currentQuestion::class.java}"
            )
        view?.refreshContent(
            ContentPresModel(hint = textQuestion.answers.hint.orEmpty(), text = textQuestion.answers.value.orEmpty())
        )
    }
}
