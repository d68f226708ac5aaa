/*
 * Reusable Maybe transformer that moves subscription work onto subscribeOn and delivers results on
 * observeOn.
 */
package ru.velnevan.app.utils

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Scheduler

/**
 * Transformer wrapper for RxJava operator apply Scheduler.
 */
internal class MaybeApplyScheduler<T>(
    private val subscribeOn: Scheduler,
    private val observeOn: Scheduler
) : MaybeTransformer<T, T> {
    /**
     * Subscription happens on subscribeOn; observeOn only switches threads for downstream signals.
     */
    override fun apply(upstream: Maybe<T>): MaybeSource<T> =
        upstream
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
}
