/*
 * Mutable form state for a new medcard; strings default to empty and the rest to null, so an
 * unfilled form fails isReadyForCreate.
 */
package ru.velnevan.app.models.services.create_medcard

import org.joda.time.LocalDate
import ru.velnevan.app.models.data.relationships.Relationship
import ru.velnevan.app.models.data.sex.Sex
import java.io.File

class CreateMedcardData(
    var photo: File? = null,
    var surname: String = "",
    var name: String = "",
    var lastName: String = "",
    var birthday: LocalDate? = null,
    var relationship: Relationship? = null,
    var sex: Sex? = null,
    var address: String = ""
)
