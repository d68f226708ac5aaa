/*
 * Callbacks the pick-files presenter uses to update the file list, selected-count label and send
 * button.
 */
package ru.velnevan.app.ui.pick_my_files

import ru.velnevan.app.base.widgets.WidgetItem

interface View {
    fun refreshFilesView(list: List<WidgetItem>)
    fun refreshSelectedFilesCount(count: String)
    fun setSelectedFilesCountViewVisibility(visible: Boolean)
    fun setSendButtonVisibility(visible: Boolean)
}
