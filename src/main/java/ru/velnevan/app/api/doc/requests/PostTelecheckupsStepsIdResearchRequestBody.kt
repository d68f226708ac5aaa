/*
 * Body that names the laboratory for a telecheckup research step.
 */
package ru.velnevan.app.api.doc.requests

data class PostTelecheckupsStepsIdResearchRequestBody(
    val laboratoryId: Long
)
