/*
 * Turns one data step into a step-list presentation model: id, title and completion status are
 * copied, and the list position and a selection flag, false by default, are added.
 */
package ru.velnevan.app.ui.telecheckup

import ru.velnevan.app.models.data.telecheckup.TelecheckupStep
import ru.velnevan.app.widgets.telecheckup.step.StepPresModel

class TelecheckupStepToPresModelMapper {
    fun map(from: TelecheckupStep, position: Int, selectStep: Boolean = false): StepPresModel =
        StepPresModel(
            id = from.id,
            title = from.title,
            completeStatus = from.completeStatus,
            position = position,
            selectStep = selectStep
        )
}
