/*
 * Bundles the subscribeOn and observeOn steps into one transformer that can be passed to
 * Flowable.compose.
 */
package ru.velnevan.app.utils

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Scheduler
import org.reactivestreams.Publisher

internal class FlowableApplyScheduler<T>(
        private val subscribeOn: Scheduler,
        private val observeOn: Scheduler
) : FlowableTransformer<T, T> {

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        // Upstream work runs on the first scheduler, and items are delivered downstream on the
        // second.
        return upstream.subscribeOn(subscribeOn)
                .observeOn(observeOn)
    }

}
