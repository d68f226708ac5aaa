/*
 * Contract for the researches step screen: list content, a loader with an animation-complete
 * callback, and the action button.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches

interface View {
    fun refreshContent(items: List<ResearchPresModel>)
    fun setLoadContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
    fun setActionButtonText(text: String)
    fun setActionButtonVisibility(visible: Boolean)
}
