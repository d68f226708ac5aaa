/*
 * Shows a titled text field in a telecheckup form and turns its contents into an answer. The
 * constructor inflates the layout, looks up the title and edit views, then applies the optional
 * hint code, text and title code from XML attributes. Callers set required and the question id
 * before reading answer, which packs the id, the flag and the entered text into a
 * TelecheckupAnswer.
 */
package ru.velnevan.app.views.telecheckup

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

import ru.velnevan.app.R
import ru.velnevan.app.models.data.telecheckup.TelecheckupAnswer
import ru.velnevan.app.views.TranslatableTextDrView
import ru.velnevan.app.views.TranslatedEditTextDrView

class TextInputFormItemView(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet), TelecheckAnswersProvider {

    var required = false

    private val tvTitle: TranslatableTextDrView?
    private val etText: TranslatedEditTextDrView?

    init {
        inflate(context, R.layout.v_telecheckup_form_text_input, this)
        tvTitle = findViewById(R.id.tvTitle)
        etText = findViewById(R.id.etText)
        orientation = VERTICAL

        // The TypedArray is recycled at the end of the run block. Each attribute is applied only
        // when it is present, so absent ones leave the layout's values in place.
        val typedArray =
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.TextInputFormView, 0, 0)

        typedArray.run {
            getString(R.styleable.TextInputFormView_hint_translation_code)?.let { textString ->
                setHintTranslationCode(textString)
            }
            getString(R.styleable.TextInputFormView_text)?.let { textString ->
                text = textString
            }
            getString(R.styleable.TextInputFormView_title_translation_code)?.let { textString ->
                setTitleTranslationCode(textString)
            }
            recycle()
        }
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

    fun getInput(): EditText? {
        return etText
    }

    fun setTitleTranslationCode(code: String?) {
        tvTitle?.changeTextTranslationCode(code)
    }

    fun setHintTranslationCode(code: String?) {
        etText?.changeHintTranslationCode(code)
    }

    /**
     * Defaults to 0 until setQuestionId is called, and answer uses whatever value is set at the
     * moment it is read.
     */
    private var questionId: Long = 0

    override fun setQuestionId(questionId: Long) {
        this.questionId = questionId
    }

    /**
     * A new answer is built on each read. Text that is empty or only whitespace gives an empty
     * list, e.g. "  " gives listOf(). Other text is kept untrimmed, so " abc" gives listOf("
     * abc").
     */
    override val answer: TelecheckupAnswer get() {
        return TelecheckupAnswer(
            id = questionId,
            required = required,
            answers = text?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: listOf()
        )
    }
}
