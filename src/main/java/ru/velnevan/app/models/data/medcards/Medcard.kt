/*
 * Holds one medical card's profile data, with gender ids as constants. Two cards are equal when
 * their ids match, whatever the other fields hold, so sets and maps treat cards with the same id
 * as one.
 */
package ru.velnevan.app.models.data.medcards

import org.joda.time.LocalDate
import ru.velnevan.app.models.data.relationships.Relationship

class Medcard (
    val id: Long,
    val photo: String?,
    val name: String?,
    val middleName: String?,
    val lastName: String?,
    val isLockConsultations: Boolean,
    val relationship: Relationship,
    val birthday: LocalDate?,
    val current: Boolean,
    val genderId: Long?,
    val isAdult: Boolean = false,
    val isAdded: Boolean? = null) {

    companion object {
        /**
         * Compare these against genderId, which may also be null.
         */
        const val GENDER_ID_MALE = 1L
        const val GENDER_ID_FEMALE = 2L
    }

    override fun toString(): String {
        // Leaves out photo, relationship, birthday and the flags.
        return "Medcard(id=$id, name='$name', middleName='$middleName', lastName='$lastName')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Medcard

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
