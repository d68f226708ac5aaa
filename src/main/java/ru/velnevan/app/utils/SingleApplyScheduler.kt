package ru.velnevan.app.utils

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * Transformer wrapper for RxJava operator apply Scheduler.
 */
internal class SingleApplyScheduler<T>(
    private val subscribeOn: Scheduler,
    private val observeOn: Scheduler
) : SingleTransformer<T, T> {
    /**
     * Upstream work runs on subscribeOn; the value or the error reaches downstream on observeOn.
     */
    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
}
