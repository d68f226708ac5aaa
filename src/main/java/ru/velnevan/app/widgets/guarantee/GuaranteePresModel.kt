/*
 * Holds a guarantee's url, name, extension and description, plus a click callback that does
 * nothing by default.
 */
package ru.velnevan.app.widgets.guarantee

import ru.velnevan.app.base.widgets.ItemData

class GuaranteePresModel(
        val url: String,
        val name: String,
        val extension: String,
        val description: String
) : ItemData {

    var onClick: (GuaranteePresModel) -> Unit = {}
}
