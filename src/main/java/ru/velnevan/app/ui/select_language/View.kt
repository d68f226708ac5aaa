/*
 * Contract the language presenter uses to push list rows and toggle the loader.
 */
package ru.velnevan.app.ui.select_language

import ru.velnevan.app.base.widgets.WidgetItem

interface View {

    fun refreshLanguages(list: List<WidgetItem>)

    fun setChangeLanguageLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
}
