/*
 * Carries the date text shown by a consultation date header row.
 */
package ru.velnevan.app.widgets.consultation.my_notes

import ru.velnevan.app.base.widgets.ItemData

class ConsultationDateData(
    val data: String
) : ItemData
