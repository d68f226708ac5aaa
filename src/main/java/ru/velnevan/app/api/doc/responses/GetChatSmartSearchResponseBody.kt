/*
 * Response typed to carry a list of Country objects as its payload.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.countries.Country

class GetChatSmartSearchResponseBody : BaseResponse<List<Country>>()
