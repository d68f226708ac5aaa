/*
 * Wraps an optional list of Language entries, with success false and data null unless given.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.languages.Language

class GetLocaleResponseBody(
    success: Boolean = false,
    data: List<Language>? = null
) : BaseResponse<List<Language>?>(data = data, success = success)
