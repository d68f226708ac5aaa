/*
 * Display model for one language row; onClick does nothing until the owner assigns a handler.
 */
package ru.velnevan.app.widgets.languages

import ru.velnevan.app.base.widgets.ItemData

class LanguagePresModel(
        val code: String,
        val title: String,
        val selected: Boolean,
        val isLast: Boolean = false
) : ItemData {
    var onClick: (LanguagePresModel) -> Unit = {  }
}
