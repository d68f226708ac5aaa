/*
 * Carries text, card colour, optional image URL and a default no-op click callback.
 */
package ru.velnevan.app.widgets.help_finding

import ru.velnevan.app.base.widgets.ItemData

class HelpFindingPresModel(
        val title: String?,
        val subTitle: String?,
        val color: Int,
        val imageUrl: String?) : ItemData {
    var onClick: () -> Unit = {}
}
