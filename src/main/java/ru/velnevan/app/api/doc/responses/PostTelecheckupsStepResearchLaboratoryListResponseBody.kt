/*
 * BaseResponse over a Laboratory list; forwards data then success, which default to null and
 * false.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.labaratory.Laboratory

class PostTelecheckupsStepResearchLaboratoryListResponseBody(
	success: Boolean = false,
	data: List<Laboratory>? = null
) : BaseResponse<List<Laboratory>>(data, success)
