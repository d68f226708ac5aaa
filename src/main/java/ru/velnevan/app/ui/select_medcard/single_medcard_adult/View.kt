/*
 * Screen contract for redrawing the medcard widget list and for showing or hiding a loader, with a
 * callback when its animation ends.
 */
package ru.velnevan.app.ui.select_medcard.single_medcard_adult

import ru.velnevan.app.base.widgets.WidgetItem

interface View {

    fun refreshMedcards(widgetItems: List<WidgetItem>)

    fun setChangeMedcardLoaderVisibility(
        visible: Boolean,
        onAnimationComplete: () -> Unit = {}
    )
}
