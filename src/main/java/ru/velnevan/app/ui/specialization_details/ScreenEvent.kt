/*
 * Navigation events of the specialization screen: open its doctors or its clinics.
 */
package ru.velnevan.app.ui.specialization_details

sealed class ScreenEvent {
    object Doctors : ScreenEvent()
    object Clinics : ScreenEvent()
}
