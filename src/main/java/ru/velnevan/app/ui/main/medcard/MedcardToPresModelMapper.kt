/*
 * Builds the header MedcardPresModel from a Medcard, formatting the name and birthday and deciding
 * whether the relationship label shows.
 */
package ru.velnevan.app.ui.main.medcard

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.relationships.Relationship
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

class MedcardToPresModelMapper : KoinComponent {
    private val dateTimeFormatter: DateTimeFormatter by inject()

    /**
     * For lastName "L", name "N" and middleName "M", the name is "L N\nM". A null or blank
     * lastName drops the middle-name line. A null birthday yields "", and ID_I hides the
     * relationship.
     */
    fun map(from: Medcard): MedcardPresModel =
        MedcardPresModel(
                avatar = from.photo,
                name = arrayOf(from.lastName, from.name).filterNotNull().joinToString(separator = " ") + if (from.lastName.isNullOrBlank()) "" else "\n${from.middleName}",
                relationship = from.relationship.name,
                birthday = from.birthday?.let { dateTimeFormatter.toHumanReadableFormat(it, true) } ?: "",
                relationshipVisibility = from.relationship.id != Relationship.ID_I,
                isLockConsultations = from.isLockConsultations
        )
}
