/*
 * Contract the presenter uses to deliver form items and toggle the content and send loaders.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire.form

import ru.velnevan.app.models.services.telecheckup_form_builder.FormItem

interface View {
    fun refreshForm(items: List<FormItem>)
    /**
     * Completion callbacks default to no-ops.
     */
    fun setLoadContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
    fun setSendLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
}
