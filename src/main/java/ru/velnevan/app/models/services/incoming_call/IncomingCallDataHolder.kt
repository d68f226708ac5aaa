package ru.velnevan.app.models.services.incoming_call

import io.reactivex.Completable

/**
 * Read incomingCallData only after initIncomingCallInfo has completed successfully.
 */
interface IncomingCallDataHolder {
    fun initIncomingCallInfo(orderId: Long, chatId: Long): Completable
    val incomingCallData: IncomingCallData
}
