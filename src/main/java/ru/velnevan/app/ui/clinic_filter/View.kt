/*
 * Contract the presenter uses to push a finished ClinicFilterPresModel to the screen.
 */
package ru.velnevan.app.ui.clinic_filter

interface View {
    fun updateView(model: ClinicFilterPresModel)
}
