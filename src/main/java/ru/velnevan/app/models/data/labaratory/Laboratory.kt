/*
 * Describes one laboratory with its coordinates, optional metro stations and working hours;
 * equality and hashing use only id.
 */
package ru.velnevan.app.models.data.labaratory

class Laboratory(
    val id: Long,
    val name: String,
    val icon: String?,
    val address: String?,
    val metro: List<MetroStation>?,
    val workingTime: String?,
    val latitude: Double,
    val longitude: Double
) {
    override fun toString(): String {
        return "Laboratory(id=$id, name='$name', address='$address')"
    }

    /**
     * Only id is compared, so two instances with id 5 are equal even if their names or coordinates
     * differ, and the exact-class check excludes subclasses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Laboratory

        if (id != other.id) return false

        return true
    }

    /**
     * Hashes id alone to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
