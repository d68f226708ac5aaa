/*
 * Events the view model posts; Detail carries the tapped group to open.
 */
package ru.velnevan.app.ui.groups_analyzes

import ru.velnevan.app.widgets.analyzes.groups_analyzes.AnalysisGroupPresModel

sealed class ScreenEvent {
    class Detail(val item: AnalysisGroupPresModel) : ScreenEvent()
}
