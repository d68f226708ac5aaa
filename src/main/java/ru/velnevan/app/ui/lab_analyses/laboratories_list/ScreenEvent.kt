package ru.velnevan.app.ui.lab_analyses.laboratories_list

/**
 * Detail carries the id of the tapped laboratory.
 */
sealed class ScreenEvent {
    class Detail(val id: Long) : ScreenEvent()
}
