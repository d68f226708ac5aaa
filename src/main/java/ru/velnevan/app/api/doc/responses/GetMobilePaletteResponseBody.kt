/*
 * Envelope for a list of PalleteInfo, declared without constructor parameters.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.theme.PalleteInfo

class GetMobilePaletteResponseBody: BaseResponse<List<PalleteInfo>>()
