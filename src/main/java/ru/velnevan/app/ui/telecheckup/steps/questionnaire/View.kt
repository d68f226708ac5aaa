/*
 * Screen contract for the questionnaire step: loader, action button and description text, form
 * visibility, and replacing all form items.
 */
package ru.velnevan.app.ui.telecheckup.steps.questionnaire

import ru.velnevan.app.models.services.telecheckup_form_builder.FormItem

interface View{
    fun setContentLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})

    fun setActionButtonVisibility(visible: Boolean)

    fun setActionButtonText(text: String)

    fun setFormVisible(visible: Boolean)

    fun setTextDescription(text: String)

    fun refreshForm(items: List<FormItem>)
}
