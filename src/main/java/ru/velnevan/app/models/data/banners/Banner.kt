/*
 * Holds one banner's id, image and optional link; equality and hashing use only the id, so two
 * banners with the same id match.
 */
package ru.velnevan.app.models.data.banners

class Banner (
    val id: Long,
    val image: String,
    val link: String?,
) {

    override fun toString(): String {
        return "Banner(id=$id, image='$image', link='$link')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Banner

        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
