package ru.velnevan.app.ui.main.medcard

/**
 * Header of the medcard screen, built by MedcardToPresModelMapper. relationshipVisibility is false
 * for the user's own medcard (relationship id 1).
 */
class MedcardPresModel(
    val avatar: String?,
    val name: String,
    val relationship: String,
    val birthday: String,
    val relationshipVisibility: Boolean,
    val isLockConsultations: Boolean
)
