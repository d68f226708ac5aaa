/*
 * Specialization screen events, each a singleton: Clinics or Doctors.
 */
package ru.velnevan.app.ui.specialization

sealed class ScreenEvent {
    object Clinics : ScreenEvent()
    object Doctors : ScreenEvent()
}
