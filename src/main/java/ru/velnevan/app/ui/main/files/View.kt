/*
 * Contract through which the file screen receives list items to show.
 */
package ru.velnevan.app.ui.main.files

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun refreshFiles(list: List<WidgetItem>)
}
