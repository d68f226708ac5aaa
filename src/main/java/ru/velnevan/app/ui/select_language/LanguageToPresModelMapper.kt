/*
 * Turns a Language into the LanguagePresModel row used by the language list, marking the currently
 * selected entry.
 */
package ru.velnevan.app.ui.select_language

import ru.velnevan.app.models.data.languages.Language
import ru.velnevan.app.widgets.languages.LanguagePresModel

class LanguageToPresModelMapper {

    /**
     * selected is true only when the language code exactly equals selectedLanguageCode, with case
     * counted.
     */
    fun map(
        from: Language,
        selectedLanguageCode: String,
        isLast: Boolean = false,
    ): LanguagePresModel =
        LanguagePresModel(
            code = from.code,
            title = from.name,
            selected = from.code == selectedLanguageCode,
            isLast = isLast
        )
}
