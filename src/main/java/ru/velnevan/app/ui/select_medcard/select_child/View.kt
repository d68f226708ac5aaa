/*
 * Contract the presenter uses to push medcard items and toggle the loader.
 */
package ru.velnevan.app.ui.select_medcard.select_child

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun refreshMedcards(list: List<WidgetItem>)
    fun setChangeMedcardLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
}
