/*
 * Contract that TelecheckupScreen implements for its presenter: toggling the loader, refreshing
 * the step list, and showing a step or an unavailable placeholder. setContentLoaderVisibility
 * defaults its callback to a no-op, so callers may omit it.
 */
package ru.velnevan.app.ui.telecheckup

import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

interface View {
    fun setContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {  })
    fun refreshSteps(list: List<WidgetItem>)
    fun showStep(
        telecheckupId: Long,
        telecheckupStepImage: String?,
        stepId: Long,
        type: TelecheckupStep.Type,
        stepCompleteStatus: TelecheckupStep.CompleteStatus,
        lastStep: Boolean
    )
    fun showStepUnavailable(telecheckupStepImage: String?, telecheckupStepTitle: String?)
}
