package ru.velnevan.app.models.services.incoming_call

import io.reactivex.Completable

/**
 * Call getIncomingCallData only after initIncomingCallInfo has completed successfully.
 */
interface IncomingCallDataHolder {
    fun initIncomingCallInfo(orderId: Long, chatId: Long): Completable
    fun getIncomingCallData(): IncomingCallData
}
