/*
 * Holds nullable title, subtitle, color and image URL text for one card.
 */
package ru.velnevan.app.models.data.help_finding

class HelpFindingCard(
    val title: String?,
    val subTitle: String?,
    val color: String?,
    val imageUrl: String?
)
