/*
 * Reusable Completable transformer that moves subscription work onto one scheduler and delivers
 * completion or error on another.
 */
package ru.velnevan.app.utils

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Scheduler

internal class CompletableApplyScheduler(
    private val subscribeOn: Scheduler,
    private val observeOn: Scheduler
) : CompletableTransformer {

    override fun apply(upstream: Completable): CompletableSource = upstream
        .subscribeOn(subscribeOn)
        .observeOn(observeOn)
}
