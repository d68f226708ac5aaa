/*
 * Collects answers from a vertical stack of question views. Each time a child is added, the group
 * hooks into that child's change notification, so a text edit, checkbox change or radio change
 * then calls onFormChangedListener with a newly built list of the children's answers. Children
 * that do not implement TelecheckAnswersProvider are laid out but add nothing to answers.
 */
package ru.velnevan.app.views.telecheckup

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer

class FormViewGroup(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet) {

    /**
     * This is read when each change fires, not captured when a child is added, so it may be
     * assigned before or after the children are inflated; the default ignores changes.
     */
    var onFormChangedListener: (answers: List<TelecheckupAnswer>) -> Unit = {}

    /**
     * Rebuilt on every read, in child order, from direct children only.
     */
    val answers get() = children.filterIsInstance<TelecheckAnswersProvider>().mapNotNull { it.answer }.toList()

    init {
        orientation = VERTICAL
    }

    override fun onViewAdded(child: View?) {
        if (child == null) {
            return
        }
        when (child) {
            is TextInputFormItemView -> {
                child.getInput()?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        onFormChangedListener(answers)
                    }
                })
            }
            is CheckboxesFormItemView -> {
                // This replaces any handler the child already had, so a handler set on the child
                // before it joined the group stops firing.
                child.onAnswersChanged = {
                    onFormChangedListener(answers)
                }
            }
            is RadioButtonsFormItemView -> {
                child.onAnswersChanged = {
                    onFormChangedListener(answers)
                }
            }
        }
    }
}
