/*
 * Wraps a non-null Region list that callers must always supply; success defaults to false.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.regions.Region

class GetRegionResponseBody(
    success: Boolean = false,
    data: List<Region>,
) : BaseResponse<List<Region>>(data = data, success = success)
