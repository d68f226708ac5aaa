/*
 * Shows single-choice answers as a widget list and forwards calls in both directions. Readiness
 * and the answer come from the presenter, readiness changes go to the base fragment, and a send
 * request presses next on the parent popup.
 */
package ru.velnevan.app.ui.chat.smart.single_simple

import android.os.Bundle
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.ui.chat.smart.SmartChatAnswerFragment
import ru.velnevan.app.ui.chat.smart.SmartChatAnswersPopup

class SingleSimpleSmartChatAnswerFragment : SmartChatAnswerFragment<Presenter>(), View {

    override val presenter: Presenter by lazy { Presenter(this) }
    override val layout: Int = R.layout.f_smart_chat_single_simple

    private var rvAnswers: ListWidget? = null

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        rvAnswers = view.findViewById(R.id.rvAnswers)
    }

    override val isAnswerReady get() = presenter.isAnswerReady()

    override val answer get() = presenter.getAnswer()

    override fun showContent(items: List<WidgetItem>) {
        rvAnswers?.setDataHideProgress(items)
    }

    override fun notifyOnAnswerReady(ready: Boolean) {
        onAnswerReadyChanged(ready)
    }

    /**
     * Requires the parent fragment to be a SmartChatAnswersPopup; otherwise the cast throws
     * ClassCastException.
     */
    override fun performSendClick() {
        (parentFragment as SmartChatAnswersPopup).performNextClick()
    }

}
