/*
 * Lists the actions a planned-notes screen can raise, each carrying the ids that action needs.
 */
package ru.velnevan.app.ui.main.my_notes.planned_screen

sealed class ScreenEvent {
  class Details(val id: Long) : ScreenEvent()
  class Telecheckup(val id: Long) : ScreenEvent()
  class Doctor(val doctorId: Long, val specializationId: Long) : ScreenEvent()
  class Analyzes(val id: Long) : ScreenEvent()
  class Result(val id: Long) : ScreenEvent()
}
