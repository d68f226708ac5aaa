/*
 * Response carrying a list of Country; built without arguments, success is false and data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.countries.Country

class GetCountriesResponseBody(
    success: Boolean = false,
    data: List<Country>? = null
) : BaseResponse<List<Country>>(data, success)
