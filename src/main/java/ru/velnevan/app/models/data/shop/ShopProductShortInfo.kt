/*
 * Summary of a shop product as shown in lists, with current and optional old price, categories and
 * an optional badge.
 */
package ru.velnevan.app.models.data.shop

class ShopProductShortInfo(
    val id: Long,
    val imageUrl: String?,
    val title: String,
    val description: String,
    val price: Price,
    val oldPrice: Price?,
    val categories: List<Category>,
    val badge: Badge?
) {
    class Category(
        val id: Long,
        val title: String
    )

    /**
     * Only id, title and the numeric price value appear, leaving out the other fields.
     */
    override fun toString(): String {
        return "ShopProductShortInfo(id=$id, title='$title', price='${price.value}')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ShopProductShortInfo

        // Identity rests on id alone: two instances with the same id but different titles or
        // prices are equal, and hashCode matches by hashing only id.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }


}
