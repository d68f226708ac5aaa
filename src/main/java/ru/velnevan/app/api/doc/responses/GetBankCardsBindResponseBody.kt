package ru.velnevan.app.api.doc.responses

/**
 * There are no constructor parameters, so data and success take the base defaults.
 */
class GetBankCardsBindResponseBody: BaseResponse<GetBankCardsBindResponseBody.Data>() {
    /**
     * @property redirect Ссылка для добавления карты
     */
    data class Data(val redirect: String, val checkAddBandCard: Boolean?=null)
}
