/*
 * Holds one appointment cancellation reason. Two instances are equal and hash alike exactly when
 * their ids match, so name and isManually never affect set or map lookups.
 */
package ru.velnevan.app.models.data.appointment_cancellation_reasons

class AppointmentCancellationReason(

    val id: Long,
    val name: String,
    val isManually: Boolean

) {

    override fun toString(): String {
        return "AppointmentCancellationReason(" +
                "id=$id, " +
                "name='$name', " +
                "isManually='$isManually')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AppointmentCancellationReason
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
