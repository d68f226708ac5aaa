/*
 * Shows one question as a title, single-choice options and a free-text field, and reports it as a
 * TelecheckupAnswer. addRadioItem inserts options, and selectedItemId keeps them in sync: a click
 * stores the option's id, refreshSelectedItem rechecks every option against it, and then
 * onAnswersChanged fires. Every text edit fires onAnswersChanged too. The answer getter turns this
 * state into a list of strings, with typed text taking the place of the chosen option.
 */
package ru.velnevan.app.views.telecheckup

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import ru.velnevan.app.R
import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.TranslatedEditTextDrView
import ru.velnevan.app.views.telecheckup.utils.RadioButtonFormItem

class RadioButtonsFormItemView(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet), TelecheckAnswersProvider {

    var required = false

    private var questionId: Long = 0

    /**
     * Read only when an option is created or clicked. Assigning it directly leaves options already
     * added unchanged, so set it before addRadioItem to preselect an option.
     */
    var selectedItemId: Long? = null

    var title: String?
        get() = tvTitle.text.toString()
        set(value) {
            tvTitle.text = value
        }

    var text: String?
        get() = etText.text.toString()
        set(value) {
            // setText also runs the watcher added in init, so assigning text in code triggers
            // onAnswersChanged as well.
            etText.setText(value)
        }

    var hint: String?
        get() = etText.hint?.toString()
        set(value) {
            etText.hint = value
        }

    private val tvTitle: TranslatableTextDrView
    private val etText: TranslatedEditTextDrView

    val input: EditText get() = etText

    init {
        inflate(context, R.layout.v_telecheckup_form_radio_buttons, this)
        tvTitle = findViewById(R.id.tvTitle)
        etText = findViewById(R.id.etText)
        orientation = VERTICAL

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onAnswersChanged()
            }
        })
    }

    var onAnswersChanged: () -> Unit = {}

    fun setDisabled(disabled: Boolean) {
        // This covers every direct child, including the title and the text field, not only the
        // options.
        children.forEach { it.isEnabled = !disabled }
        children.filterIsInstance<RadioButtonFormItem>().forEach { it.editable = !disabled }
    }

    fun addRadioItem(id: Long, title: String) {
        val rbtnChoice = RadioButtonFormItem(context)
        rbtnChoice.id = id
        rbtnChoice.text = title
        rbtnChoice.checked = selectedItemId == id
        rbtnChoice.setOnClickListener {
            selectedItemId = id
            refreshSelectedItem()
            onAnswersChanged()
        }
        // Inserting at the text field's current index keeps options in the order they were added,
        // above the field. If etText is not a direct child, the index is -1 and the option is
        // appended at the end.
        addView(
            rbtnChoice,
            indexOfChild(etText),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    fun setTitleTranslationCode(code: String?) {
        tvTitle.changeTextTranslationCode(code)
    }

    fun setHintTranslationCode(code: String?) {
        etText.changeHintTranslationCode(code)
    }

    private fun refreshSelectedItem() {
        children.filterIsInstance<RadioButtonFormItem>().forEach {
            it.checked = selectedItemId == it.id
        }
    }

    override fun setQuestionId(id: Long) {
        questionId = id
    }

    override val answer: TelecheckupAnswer
        get() {
            // Free-text input takes precedence over the selected radio option
            val answers = when {
                // Example: text "fever" gives ["fever"] whatever option is checked, while blank or
                // whitespace-only text falls through to the checked options' labels, which give an
                // empty list when none is checked.
                !text.isNullOrBlank() -> text?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()
                else -> children.filterIsInstance<RadioButtonFormItem>().filter { it.checked }
                    .mapNotNull { it.text }.toList()
            }
            // questionId stays 0 until setQuestionId is called.
            return TelecheckupAnswer(questionId, required, answers)
        }
}
