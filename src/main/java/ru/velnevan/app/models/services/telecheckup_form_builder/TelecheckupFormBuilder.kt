/*
 * Contract for turning form item models into a single form view.
 */
package ru.velnevan.app.models.services.telecheckup_form_builder

import android.content.Context

import ru.velnevan.app.views.telecheckup.FormViewGroup

interface TelecheckupFormBuilder {

    fun build(context: Context, items: List<FormItem>, complete: Boolean): FormViewGroup

}
