/*
 * Carries the laboratory and description widget lists that the details screen renders.
 */
package ru.velnevan.app.ui.analyses_details

import ru.velnevan.app.base.widgets.WidgetItem

class AnalysisDetailsPresModel(
    val laboratories: List<WidgetItem>,
    val descriptions: List<WidgetItem>
)
