/*
 * Text-entry answer screen for a smart chat question. The lazily created presenter uses this
 * fragment as its View and supplies the hint and prefilled text through refreshContent. initView
 * must run before that to find the EditText; otherwise refreshContent does nothing. Each edit
 * reports readiness to the base class, which also reads isAnswerReady and answer.
 */
package ru.velnevan.app.ui.chat.smart.text

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import ru.velnevan.app.R
import ru.velnevan.app.models.services.chat.smart.SmartChatAnswer
import ru.velnevan.app.ui.chat.smart.SmartChatAnswerFragment

class TextSmartChatAnswerFragment() : View, SmartChatAnswerFragment<Presenter>() {

    private var etText: EditText? = null

    override val presenter: Presenter by lazy { Presenter(this) }

    override val layout: Int = R.layout.f_smart_chat_answer_text


    override fun initView(view: android.view.View, savedInstanceState: Bundle?) {
        etText = view.findViewById(R.id.etText)
    }

    override fun refreshContent(content: ContentPresModel) {
        etText?.run {
            setText(content.text)
            hint = content.hint
            // The watcher is attached after setText, so the prefilled text does not itself trigger
            // onAnswerReadyChanged. Later edits report true as long as at least one character
            // remains.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    onAnswerReadyChanged(s.toString().isNotEmpty())
                }

                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) = Unit

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }
    }

    override val isAnswerReady: Boolean
        get() = etText?.text?.toString()?.isNotEmpty() == true


    override val answer: SmartChatAnswer
        get() = SmartChatAnswer(value = etText?.text.toString())
}
