/*
 * One-off medcard screen actions: open a consultation by id, or close.
 */
package ru.velnevan.app.ui.main.medcard

sealed class ScreenEvent {
    class Consultation(val id: Long) : ScreenEvent()
    object Close : ScreenEvent()
}
