package ru.velnevan.app.api.doc.requests

import java.io.File
import org.joda.time.LocalDate

/**
 * One body for both creating a medcard and changing its photo. A null id creates a new medcard;
 * with an id only the photo fields are filled. The file is sent as Base64 by FileGsonTypeAdapter,
 * and the date through the LocalDate adapter. Gson leaves out the fields that are null.
 */
data class PostMedcardRequestBody(
    val id: Long? = null,
    val file: File? = null,
    val filename: String? = null,
    val relationshipId: Long? = null,
    val sexCode: String? = null,
    val surname: String? = null,
    val name: String? = null,
    val patronymic: String? = null,
    val dateOfBirth: LocalDate? = null
)
