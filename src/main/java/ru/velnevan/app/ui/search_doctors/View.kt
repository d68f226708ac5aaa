/*
 * Callbacks the doctor-search presenter uses to push results or a not-found message.
 */
package ru.velnevan.app.ui.search_doctors

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun refreshDoctors(list: List<WidgetItem>)
    fun setDoctorsNotFound(text: String)
}
