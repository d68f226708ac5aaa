/*
 * Medical-card data for a telecheckup step: a note, two availability counts, and the list of
 * Medcard entries.
 */
package ru.velnevan.app.models.data.telecheckup

import ru.velnevan.app.models.data.medcards.Medcard

class TelecheckupMedcardsInfo(val note: String,
                              val availableChildEmc: Int,
                              val availableAdultEmc: Int,
                              val emc: List<Medcard>) {
}
