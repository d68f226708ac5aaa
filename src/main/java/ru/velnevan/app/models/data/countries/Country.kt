/*
 * Holds one country entry read from JSON with Gson. The JSON keys name, code and mask fill title,
 * phoneCode and the nullable phoneMask.
 */
package ru.velnevan.app.models.data.countries

import com.google.gson.annotations.SerializedName

class Country(
    val id: Long,
    @SerializedName("name")
    val title: String,
    @SerializedName("code")
    val phoneCode: String,
    @SerializedName("mask")
    val phoneMask: String?
) {
    override fun toString(): String {
        return "Country(id=$id, title='$title', phoneCode='$phoneCode', phoneMask='$phoneMask')"
    }

    /**
     * Equality and the hash use only id, so two entries with the same id but different titles or
     * codes count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Country
        return id == other.id
    }

    override fun hashCode() = id.hashCode()
}
