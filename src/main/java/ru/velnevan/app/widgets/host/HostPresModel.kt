/*
 * Holds a host title, a current flag and a no-op click callback.
 */
package ru.velnevan.app.widgets.host

import ru.velnevan.app.base.widgets.ItemData

class HostPresModel(
        val title: String,
        val current: Boolean
) : ItemData {
        var onClick: (current: String) -> Unit = {}
}
