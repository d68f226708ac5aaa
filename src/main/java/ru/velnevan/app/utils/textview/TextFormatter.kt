/*
 * Base TextWatcher that rewrites an EditText's content through format after every edit.
 * startFormat must be called first to bind the field and register the watcher.
 */
package ru.velnevan.app.utils.textview

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

abstract class TextFormatter : TextWatcher {

    private var textField: EditText? = null

    fun startFormat(textField: EditText) {
        this.textField = textField
        textField.addTextChangedListener(this)
    }

    private var ignore = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(text: Editable) {
        if (ignore) return
        // setText fires afterTextChanged again, and this flag stops that nested call from
        // formatting recursively.
        ignore = true

        val formattedText = format(text)

        textField?.setText(formattedText)
        textField?.setSelection(textField?.text.toString().length)

        ignore = false
    }

    abstract fun format(text: Editable): Editable

}
