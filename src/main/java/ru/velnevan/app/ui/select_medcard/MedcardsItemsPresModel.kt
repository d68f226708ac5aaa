/*
 * Defines the two kinds of row in the medcard selection list: one for an existing medcard and one
 * for the add-medcard button.
 */
package ru.velnevan.app.ui.select_medcard

import ru.velnevan.app.models.data.relationships.RelationshipType

sealed class MedcardsItemsPresModel {

    data class Medcard(
        val id: Long,
        val avatar: String?,
        val avatarPlaceholderResId: Int,
        val name: String,
        val relationship: String? = "",
        val relationshipType: RelationshipType,
    ) : MedcardsItemsPresModel()

    class AddMedcard(val subTitle: String? = null) : MedcardsItemsPresModel()
}
