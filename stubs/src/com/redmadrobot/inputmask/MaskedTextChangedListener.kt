// Stand-in for com.redmadrobot:input-mask-android (MaskedTextChangedListener), which is not
// served by any registry reachable here. Written from the app's calls (login phone screen,
// profile fields, input dialog) and the masks it passes, e.g. "+7 ([000]) [000]-[00]-[00]":
// inside brackets 0 is a required digit, 9 an optional digit, A a required letter and a an
// optional letter; every other character is written as it stands.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * A TextWatcher that rewrites [field]'s text by the mask [format] on each edit and reports the
 * result to [valueListener]. Typing at the end also writes the fixed characters that follow, up
 * to the next place for input; deleting does not, so fixed characters can be erased from the end.
 */
open class MaskedTextChangedListener(
    format: String,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher {

    interface ValueListener {
        /**
         * [maskFilled]: every required place has a character; [extractedValue]: the characters
         * typed into the mask's places; [formattedValue]: the text as shown.
         */
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    /** One mask position: a fixed [literal], or a place for input that [accepts] a character. */
    private class Position(val literal: Char?, val required: Boolean, val accepts: (Char) -> Boolean)

    private class Result(val formatted: String, val extracted: String, val filled: Boolean, val caret: Int)

    private val positions: List<Position> = parse(format)
    private var caretAfterEdit = 0
    private var typedAtEnd = false
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        caretAfterEdit = start + count
        typedAtEnd = count > before && caretAfterEdit == s?.length
    }

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        val result = format(s, caretAfterEdit, typedAtEnd)
        if (result.formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, result.formatted)
            formatting = false
        }
        if (field.text === s) field.setSelection(result.caret.coerceAtMost(s.length))
        valueListener?.onTextChanged(result.filled, result.extracted, result.formatted)
    }

    private fun format(text: CharSequence, caret: Int, autocomplete: Boolean): Result {
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var textIndex = 0
        var maskIndex = 0
        var caretOut = if (caret <= 0) 0 else -1
        fun consume() {
            textIndex++
            if (caretOut < 0 && textIndex >= caret) caretOut = formatted.length
        }
        while (maskIndex < positions.size) {
            val position = positions[maskIndex]
            val next = text.getOrNull(textIndex)
            if (position.literal != null) {
                if (next == null && !autocomplete) break
                formatted.append(position.literal)
                if (next == position.literal) consume()
                maskIndex++
            } else {
                when {
                    next == null -> break
                    position.accepts(next) -> {
                        formatted.append(next)
                        extracted.append(next)
                        consume()
                        maskIndex++
                    }
                    // A character a required place can't take is dropped; an optional place is
                    // left empty and the character tried on the next position.
                    position.required -> consume()
                    else -> maskIndex++
                }
            }
        }
        val filled = positions.drop(maskIndex).none { it.literal == null && it.required }
        return Result(
            formatted.toString(),
            extracted.toString(),
            filled,
            if (caretOut < 0 || caret >= text.length) formatted.length else caretOut
        )
    }

    private companion object {
        val isDigit: (Char) -> Boolean = { it in '0'..'9' }
        val isLetter: (Char) -> Boolean = Char::isLetter

        fun parse(format: String): List<Position> {
            var inBrackets = false
            return format.mapNotNull { char ->
                when {
                    char == '[' -> null.also { inBrackets = true }
                    char == ']' -> null.also { inBrackets = false }
                    inBrackets && char == '0' -> Position(null, true, isDigit)
                    inBrackets && char == '9' -> Position(null, false, isDigit)
                    inBrackets && char == 'A' -> Position(null, true, isLetter)
                    inBrackets && char == 'a' -> Position(null, false, isLetter)
                    else -> Position(char, false) { false }
                }
            }
        }
    }
}
