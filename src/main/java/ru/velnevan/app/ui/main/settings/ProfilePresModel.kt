/*
 * Groups everything the profile settings screen shows into one model: personal details, the
 * current timezone, an optional partner, products, medical cards and the newsletter flag. Mappers
 * in this package build the profile, timezone and product parts, and ScreenState.Content carries
 * the finished model.
 */
package ru.velnevan.app.ui.main.settings

import androidx.annotation.DrawableRes

class ProfilePresModel(
    val profileBlock: ProfileBlock,
    val timezone: CurrentTimezone,
    val partner: PartnerBlock?,
    val productItems: List<ProductListItem>,
    val medcards: List<Medcard>,
    val newsletter: Newsletter
) {
    /**
     * Name, email and phone are var, so they can be changed in place after mapping; the other
     * fields stay fixed.
     */
    data class ProfileBlock(
        val avatar: String?,
        var name: String?,
        var email: String?,
        val secondName: String?,
        val middleName: String?,
        var phone: String?
    )

    /**
     * A product list can mix the data-free AddProductItem singleton with real ProductItem entries,
     * so code that reads the list must handle both.
     */
    sealed class ProductListItem {
        object AddProductItem : ProductListItem()

        data class ProductItem(
            val id: Long,
            val orderId: Long?,
            val name: String
        ) : ProductListItem()
    }

    data class CurrentTimezone(
        val name: String
    )

    data class PartnerBlock(
            val id: Long,
            val avatar: String?,
            val name: String
    )

    data class Medcard(
        val current: Boolean,
        val id: Long,
        val avatar: String?,
        @DrawableRes val avatarPlaceholderResId: Int,
        val name: String,
        val birthday: String,
        val relationshipId: Long,
        val relationship: String,
        val genderId: Long?,
        val isAdult: Boolean
    )

    data class Newsletter(
        val isEnable: Boolean
    )
}
