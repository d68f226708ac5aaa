/*
 * Holds a support contact's id, phone number and name, with equality and hash based on the id
 * alone.
 */
package ru.velnevan.app.models.data.support_phones

class SupportPhone(
    val id: Long,
    val phone: String,
    val name: String
) {
    override fun toString(): String {
        return "SupportPhone(id=$id, phone='$phone', name='$name')"
    }

    /**
     * Phones with the same id are equal even if phone or name differ; subclass instances never
     * equal this class because javaClass must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SupportPhone

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
