/*
 * Describes one saved bank card, with every field optional and current false by default. Equality
 * and hashing use only the nullable id.
 */
package ru.velnevan.app.models.data.bank_cards

class BankCard (

    val id: Long? = null,
    val cardNumber: String? = null,
    val current: Boolean = false,
    val cardType: String? = null,
    val icon: String? = null

) {

    override fun toString(): String {
        return "BankCard(" +
                "id=$id, " +
                "cardNumber='$cardNumber', " +
                "current='$current', " +
                "cardType='$cardType', " +
                "icon='$icon')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BankCard
        // Two cards that both have a null id compare equal here, whatever their other fields hold.
        if (id != other.id) return false
        return true
    }

    /**
     * A null id hashes to 0, which keeps this consistent with equals for cards that have no id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

}
