/*
 * States the map screen renders: a loader, or laboratories to place as markers.
 */
package ru.velnevan.app.ui.lab_analyses.laboratories_map

import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryPresModel

sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val items: List<LaboratoryPresModel>) : ScreenState()
}
