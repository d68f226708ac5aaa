/*
 * Display model for one medical card row: avatar URL, placeholder drawable, name, relationship
 * text and last-row flag; onClick does nothing until assigned.
 */
package ru.velnevan.app.widgets.medcard

import androidx.annotation.DrawableRes

import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.models.data.relationships.RelationshipType

class MedcardPresModel(
        val id: Long,
        val avatar: String?,
        @DrawableRes val avatarPlaceholderResId: Int,
        val name: String,
        val relationship: String,
        val relationshipType: RelationshipType,
        val isLast: Boolean = false
) : ItemData {

    var onClick: (MedcardPresModel) -> Unit = {  }
}
