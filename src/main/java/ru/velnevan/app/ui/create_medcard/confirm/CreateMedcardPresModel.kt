/*
 * Values ready for display in the confirmation popup; photo is null when none was picked.
 */
package ru.velnevan.app.ui.create_medcard.confirm

import java.io.File

data class CreateMedcardPresModel(
    val photo: File?,
    val relationship: String,
    val fullName: String,
    val birthday: String
)
