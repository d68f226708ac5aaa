/*
 * A picker that lists answer choices. setAnswers wraps each DialogItem in a SelectHeaderItemWidget
 * row and hands the rows to a ListWidget through setDataHideProgress. Tapping a row passes that
 * item's id to onAnswerSelected.
 */
package ru.velnevan.app.views.chat

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.widgets.select_title.DialogItem
import ru.velnevan.app.widgets.select_title.item.SelectHeaderItemWidget

class TsarQuestionAnswerPickerDrView(context: Context) : FrameLayout(context) {
    var onAnswerSelected: (Long) -> Unit = {}

    // The layout has to be inflated before the list view is looked up
    init {
        View.inflate(context, R.layout.v_dr_chat_tsar_question_answer_picker, this)
    }

    /**
     * This lookup depends on the inflate block above having run first, because initialisers run in
     * declaration order.
     */
    private val rvQuestions = this.findViewById<ListWidget>(R.id.rvQuestions)
        ?: throw NullPointerException("Can't find ListWidget by id rvQuestions")

    fun setAnswers(answers: List<DialogItem>) {
        rvQuestions.setDataHideProgress(mapData(answers))
    }

    private fun mapData(question: List<DialogItem>): List<WidgetItem> =
            ArrayList<WidgetItem>().apply {
                question.forEach {
                    // This overwrites the onClick of each DialogItem passed in, so the caller's
                    // items now report to this view. A tap on an item whose id is null does
                    // nothing.
                    it.onClick = { i ->
                        i.id?.run { onAnswerSelected.invoke(this) }
                    }
                    add(SelectHeaderItemWidget(it))
                }
            }
}
