/*
 * Shows a question title, a list of checkboxes and a free-text field, and builds one answer for
 * the question. Toggling a checkbox updates selectedItemIds, and both checkbox toggles and text
 * edits call onAnswersChanged. The answer property combines questionId and required with either
 * the free text or the labels of the checked boxes. Call setQuestionId before reading answer, and
 * fill selectedItemIds before adding items so that they start checked.
 */
package ru.velnevan.app.views.telecheckup

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import ru.velnevan.app.R
import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.TranslatedEditTextDrView
import ru.velnevan.app.views.telecheckup.utils.CheckboxFormItem

class CheckboxesFormItemView(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet), TelecheckAnswersProvider {

    private var questionId: Long = 0
    var required: Boolean = false
    private val tvTitle: TranslatableTextDrView?
    private val etText: TranslatedEditTextDrView?

    init {
        View.inflate(context, R.layout.v_telecheckup_form_checkboxes, this)
        tvTitle = findViewById(R.id.tvTitle)
        etText = findViewById(R.id.etText)
        orientation = VERTICAL
        // The listener is attached once. It reports each edit after the edit is applied, and it is
        // skipped when etText is not an EditText.
        getInput()?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onAnswersChanged()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // empty
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // empty
            }
        })
    }

    var title: String?
        get() = tvTitle?.text.toString()
        set(value) {
            tvTitle?.setText(value)
        }

    var text: String?
        get() = etText?.text.toString()
        set(value) {
            etText?.setText(value)
        }

    var hint: String?
        get() = etText?.hint?.toString()
        set(value) {
            etText?.setHint(value)
        }

    fun getInput() = etText as? EditText

    /**
     * This list is read only when an item is created, so changing it later does not re-check items
     * already added.
     */
    var selectedItemIds = mutableListOf<Long>()

    var onAnswersChanged : () -> Unit = {}

    fun setDisabled(disabled: Boolean) {
        // Every direct child is toggled, including the title and the text field, and checkbox
        // items also lose or regain editability.
        children.forEach { it.isEnabled = !disabled }
        children.filterIsInstance(CheckboxFormItem::class.java).forEach { it.editable = !disabled }
    }

    /**
     * Each item is inserted just before etText, so the checkboxes stay above the text field in the
     * order they are added.
     */
    fun addCheckboxItem(id: Long, title: String) {
        CheckboxFormItem(context).also {
            it.id = id
            it.text = title
            it.checked = selectedItemIds.contains(id)
            // All copies of the id are removed first, so the id is in the list at most once. For
            // example, checking id 5 twice leaves a single 5.
            it.onCheckChanged = { checked ->
                selectedItemIds.removeAll { it == id }
                if (checked) selectedItemIds.add(id)
                onAnswersChanged()
            }
        }.also { addView(it, indexOfChild(etText), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
    }

    fun setTitleTranslationCode(code: String?) {
        tvTitle?.changeTextTranslationCode(code)
    }

    fun setHintTranslationCode(code: String?) {
        etText?.changeHintTranslationCode(code)
    }

    override fun setQuestionId(id: Long) {
        questionId = id
    }

    override val answer: TelecheckupAnswer get() {
        return TelecheckupAnswer(
            id = questionId,
            required = required,
            answers = when {
                // Non-blank free text wins: typing "ok" gives ["ok"] even when boxes are checked.
                // Otherwise the answers are the labels of the checked items, not their ids, in
                // layout order, and the list is empty when nothing is checked.
                !text.isNullOrBlank() -> text?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()
                else -> children.filterIsInstance(CheckboxFormItem::class.java).filter { it.checked }
                    .mapNotNull { it.text }.toList()
            }
        )
    }
}
