/*
 * Carries what refreshAvailableSlots renders: the slot-length label and the slots.
 */
package ru.velnevan.app.ui.select_appointment_time

import ru.velnevan.app.widgets.appointment_time.Slot

class SlotsPresModel(
    val slotsLengthText: String,
    val slots: List<Slot>
)
