/*
 * Screen contract driven by the consultation step: it controls the action button, shows a content
 * loader with an optional animation callback and replaces the rows.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation

interface View {

    fun setActionButtonVisibility(isVisible: Boolean)
    fun setActionButtonText(text: String)
    fun setContentLoaderVisibility(isVisible: Boolean, animation: (() -> Unit) = {})
    fun refreshContent(items: List<ConsultationItemPresModel>)
}
