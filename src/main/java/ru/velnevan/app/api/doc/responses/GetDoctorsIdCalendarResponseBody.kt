/*
 * Response with a list of plain strings; defaults are success false and data null.
 */
package ru.velnevan.app.api.doc.responses

class GetDoctorsIdCalendarResponseBody(
    success: Boolean = false,
    data: List<String>? = null
) : BaseResponse<List<String>>(data, success)
