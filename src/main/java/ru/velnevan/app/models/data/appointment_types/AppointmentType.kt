/*
 * Holds one appointment type offered for a specialization: its text fields, a price kept as a
 * string and a reception type id. Equality and hashing depend on id alone, so two objects with the
 * same id but different prices count as one in sets and maps.
 */
package ru.velnevan.app.models.data.appointment_types

class AppointmentType(

    val id: Long,
    val type: String,
    val description: String,
    val price: String,
    val receptionTypeId: Long

) {

    /**
     * These are the known values for receptionTypeId, but nothing in this class checks that a
     * given receptionTypeId is one of them.
     */
    companion object {

        const val RECEPTION_TYPE_ID_ONLINE: Long = 1
        const val RECEPTION_TYPE_ID_CLINIC: Long = 2
        const val RECEPTION_TYPE_ID_HYBRID: Long = 3

    }

    override fun toString(): String {
        return "AppointmentType(" +
                "id=$id, " +
                "type='$type', " +
                "description='$description', " +
                "price='$price', " +
                "receptionTypeId=$receptionTypeId)"
    }

    /**
     * Only id is compared, so type, description, price and receptionTypeId are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AppointmentType
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
