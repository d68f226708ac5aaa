/*
 * Observable transformer that runs upstream subscription on subscribeOn and delivers emissions
 * downstream on observeOn.
 */
package ru.velnevan.app.utils

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

/**
 * Transformer wrapper for RxJava operator apply Scheduler.
 */
internal class ObservableApplyScheduler<T>(
    private val subscribeOn: Scheduler,
    private val observeOn: Scheduler
) : ObservableTransformer<T, T> {
    /**
     * observeOn switches threads only for what follows it in the chain.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
}
