/*
 * Holds the optional title text that AnalysisTitleItemWidget shows.
 */
package ru.velnevan.app.widgets.analyzes.analysis_title

import ru.velnevan.app.base.widgets.ItemData

class AnalysisTitlePresModel(
    val title: String?
): ItemData {
}
