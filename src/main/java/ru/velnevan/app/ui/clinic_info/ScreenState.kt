package ru.velnevan.app.ui.clinic_info

import ru.velnevan.app.ui.clinic.ClinicPresModel

/**
 * Loading is the initial state; checkingAvailabilityDoctors sets Appeal or Doctors, then Content again.
 */
sealed class ScreenState {
    object Loading : ScreenState()
    class Content(val item: ClinicPresModel) : ScreenState()
    object Appeal : ScreenState()
    object Doctors : ScreenState()
}
