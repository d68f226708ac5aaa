/*
 * Data for one telecheckup step. The nullable countSteps and currentStepInList drive the widget's
 * progress display, and onClick receives only the id.
 */
package ru.velnevan.app.widgets.telecheckup

import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

class TelechackupPresModel(
    val id: Long,
    val type: TelecheckupStep.Type?,
    val completeStatus: TelecheckupStep.CompleteStatus?,
    val description: String?,
    val title: String,
    val titleStep: String?,
    val countSteps: Int?,
    val currentStepInList: Int?,
    val category: String
) : ItemData {

    var onClick: (id: Long) -> Unit = {}
}
