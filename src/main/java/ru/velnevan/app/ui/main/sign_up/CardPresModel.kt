/*
 * A card ready for display: the picture chosen for its layout, parsed colours, price text, and a
 * click callback that receives the card itself and can be replaced.
 */
package ru.velnevan.app.ui.main.sign_up

class CardPresModel(
    val title: String?,
    val subtitle: String?,
    val pictures: String?,
    val backgroundColor: Int,
    val textColor: Int,
    val subtitleColor: Int,
    val link: String,
    val type: String?,
    val price: String?,
    val currency: String?,
    var onClick:(card: CardPresModel) -> Unit = {},
)
