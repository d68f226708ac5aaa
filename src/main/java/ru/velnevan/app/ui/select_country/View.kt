/*
 * The one callback the country presenter uses to hand filtered country widgets to the screen.
 */
package ru.velnevan.app.ui.select_country

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun showCountries(list: List<WidgetItem>)
}
