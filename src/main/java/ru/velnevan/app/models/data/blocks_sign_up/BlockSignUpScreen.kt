/*
 * Describes one sign-up screen block: optional title, subtitle and card list.
 */
package ru.velnevan.app.models.data.blocks_sign_up

data class BlockSignUpScreen(
    val title: String?,
    val subtitle: String?,
    val cards: List<CardSignUpScreen>?,
)
