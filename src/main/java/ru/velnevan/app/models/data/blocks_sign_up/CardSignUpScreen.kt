/*
 * Describes one sign-up card: texts, colors, pictures, link, type and optional price details; only
 * pictures is non-nullable.
 */
package ru.velnevan.app.models.data.blocks_sign_up

data class CardSignUpScreen(
    val title: String?,
    val subtitle: String?,
    val color: String?,
    val titleColor: String?,
    val subtitleColor: String?,
    val pictures: PicturesType,
    val link: String?,
    val type: String?,
    val price: Int?,
    val priceFormat: String?,
    val currency: String?
)
