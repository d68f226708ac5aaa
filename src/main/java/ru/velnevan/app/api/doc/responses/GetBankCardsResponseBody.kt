/*
 * Payload is a list of BankCard; no-argument construction yields null data.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.bank_cards.BankCard

class GetBankCardsResponseBody(success: Boolean = false, data: List<BankCard>?=null) : BaseResponse<List<BankCard>>(data, success)
