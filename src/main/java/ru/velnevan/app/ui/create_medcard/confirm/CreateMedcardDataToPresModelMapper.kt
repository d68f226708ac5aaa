/*
 * Turns the raw form data into display strings for the confirmation popup, formatting the birthday
 * with the injected DateTimeFormatter.
 */
package ru.velnevan.app.ui.create_medcard.confirm

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.services.create_medcard.CreateMedcardData
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

class CreateMedcardDataToPresModelMapper : KoinComponent {

    private val dateTimeFormatter by inject<DateTimeFormatter>()

    /**
     * Needs relationship and birthday to be set. For name Anna, lastName Petrovna and surname
     * Ivanova, fullName becomes "Anna Petrovna\nIvanova"; with an empty lastName it becomes
     * "Anna\nIvanova".
     */
    fun map(from: CreateMedcardData): CreateMedcardPresModel {
        return CreateMedcardPresModel(
            photo = from.photo,
            relationship = from.relationship!!.name,
            fullName = from.let {
                "${it.name}${if (it.lastName.isNotEmpty()) " ${it.lastName}" else ""}\n${it.surname}"
            },
            birthday = dateTimeFormatter.toHumanReadableFormat(
                from.birthday!!,
                true,
                DateTimeFormatter.MonthForm.SECOND
            )
        )
    }
}
