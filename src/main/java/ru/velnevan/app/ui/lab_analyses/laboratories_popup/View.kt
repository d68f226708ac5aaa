/*
 * Contract through which the presenter passes widget items to the popup.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_popup

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun showData(list: List<WidgetItem>)
}
