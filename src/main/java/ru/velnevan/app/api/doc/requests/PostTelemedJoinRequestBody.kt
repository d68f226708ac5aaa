/*
 * Body that names the consultation whose telemedicine call is being joined.
 */
package ru.velnevan.app.api.doc.requests

data class PostTelemedJoinRequestBody(
    val consultationId: Long
)
