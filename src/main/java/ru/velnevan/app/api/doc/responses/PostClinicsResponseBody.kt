/*
 * BaseResponse typed to a Clinic list; success defaults to false and data to null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.clinic.Clinic

class PostClinicsResponseBody(
	success: Boolean = false,
	data: List<Clinic>? = null
) : BaseResponse<List<Clinic>>(data, success)
