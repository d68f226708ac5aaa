/*
 * Shows a smart chat question's selectable answers and leaves all answer state to its presenter.
 * The presenter drives it through the View callbacks: it pushes card lists into rvItems, reports
 * readiness and, for a nested answer, asks the enclosing popup to advance.
 */
package ru.velnevan.app.ui.chat.smart.multi

import android.os.Bundle
import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.ui.chat.smart.SmartChatAnswerFragment
import ru.velnevan.app.ui.chat.smart.SmartChatAnswersPopup

class MultiSmartChatAnswerFragment(
    override val layout: Int = R.layout.f_smart_chat_multi
) : SmartChatAnswerFragment<Presenter>(), View {

    private var rvItems: ListWidget? = null

    override val presenter: Presenter
            by lazy { Presenter(this) }

    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        rvItems = view.findViewById(R.id.rvItems)
    }

    override val isAnswerReady get() = presenter.isAnswerReady()

    override val answer: SmartChatAnswer get() = presenter.getAnswer()

    override fun refreshAnswers(list: List<WidgetItem>) {
        // Before initView has run, rvItems is null and the list is dropped.
        rvItems?.setDataHideProgress(list)
    }

    override fun notifyOnAnswerReady(ready: Boolean) {
        onAnswerReadyChanged(ready)
    }

    /**
     * The parent fragment must be a SmartChatAnswersPopup, or this cast throws.
     */
    override fun performSendClick() {
        (parentFragment as SmartChatAnswersPopup).performNextClick()
    }
}
