package ru.velnevan.app.ui.clinic

/**
 * Types for show Clinic List Fragment
 */
enum class ViewType {
    /**
     * LIST shows clinics as a list; MAP shows markers.
     */
    LIST,
    MAP
}
