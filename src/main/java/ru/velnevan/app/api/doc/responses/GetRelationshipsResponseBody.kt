/*
 * Wraps an optional Relationship list; omitted arguments give success false and null data.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.relationships.Relationship

class GetRelationshipsResponseBody(
    success: Boolean = false,
    data: List<Relationship>? = null
) : BaseResponse<List<Relationship>?>(data = data, success = success)
