/*
 * Closed set of screen events, each carrying Long ids; Doctor alone carries two, doctor and
 * specialization.
 */
package ru.velnevan.app.ui.main.my_notes.complete_screen

sealed class ScreenEvent {
    class Doctor(
        val doctorId: Long,
        val specializationId: Long
    ) : ScreenEvent()

    class Analyzes(val id: Long) : ScreenEvent()
    class Result(val id: Long) : ScreenEvent()
    class Details(val id: Long) : ScreenEvent()
    class Telecheckup(val id: Long) : ScreenEvent()

}
