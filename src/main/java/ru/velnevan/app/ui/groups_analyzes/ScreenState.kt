/*
 * States the screen renders: Loading shows progress, and Content carries the group items.
 */
package ru.velnevan.app.ui.groups_analyzes

import ru.velnevan.app.widgets.analyzes.groups_analyzes.GroupsAnalyzesItem

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<GroupsAnalyzesItem>) : ScreenState()
}
