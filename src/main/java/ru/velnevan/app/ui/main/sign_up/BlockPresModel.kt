/*
 * Block on the sign-up screen, with optional titles and a mutable list of cards.
 */
package ru.velnevan.app.ui.main.sign_up

import ru.velnevan.app.base.widgets.ItemData

class BlockPresModel(
    val title: String?,
    val subtitle: String?,
    val cards: MutableList<CardPresModel>?
): ItemData
