/*
 * Clinic data for display and map placement, compared by id alone.
 */
package ru.velnevan.app.models.data.clinic

class Clinic(
    val id: Long,
    val name: String,
    val icon: String?,
    val rating: Float,
    val address: String?,
    val metro: List<MetroStation>?,
    val price: String,
    val latitude: Double,
    val longitude: Double,
    val doctorsAvailable: Boolean
) {
    override fun toString(): String {
        // doctorsAvailable does not appear in this string.
        return "Clinic(id=$id, name='$name', icon='$icon', rating='$rating', address='$address', metro='$metro', price='$price', latitude='$latitude', longitude='$longitude')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Clinic

        // Only id decides equality, so two clinics with id 5 and different names are equal;
        // hashCode uses just id to match.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
