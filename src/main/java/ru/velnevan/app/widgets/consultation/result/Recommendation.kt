/*
 * Describes one recommendation row; id, showRightArrow and isLast have defaults, so callers may
 * leave them out.
 */
package ru.velnevan.app.widgets.consultation.result

import ru.velnevan.app.base.widgets.ItemData

class Recommendation(
        val id: Long? = null,
        val title: String,
        val comment: String,
        val showRightArrow: Boolean = false,
        val isLast: Boolean = false
) : ItemData {
        /**
         * Receives the recommendation itself and does nothing by default.
         */
        var onClick: (Recommendation) -> Unit = {}
}
