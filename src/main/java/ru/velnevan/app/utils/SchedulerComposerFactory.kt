package ru.velnevan.app.utils

import io.reactivex.CompletableTransformer
import io.reactivex.FlowableTransformer
import io.reactivex.MaybeTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Builds Composers from the *ApplyScheduler transformers. Each call returns a new Composer.
 */
object SchedulerComposerFactory {

    /**
     * Work runs on the io scheduler and results reach subscribers on the Android main thread.
     */
    fun android(): Composer = SchedulerComposer(Schedulers.io(), AndroidSchedulers.mainThread())

    private class SchedulerComposer(
        private val subscribeOn: Scheduler,
        private val observeOn: Scheduler
    ) : Composer {

        override fun <T : Any> flowable(): FlowableTransformer<T, T> =
            FlowableApplyScheduler(subscribeOn, observeOn)

        override fun <T : Any> observable(): ObservableTransformer<T, T> =
            ObservableApplyScheduler(subscribeOn, observeOn)

        override fun completable(): CompletableTransformer =
            CompletableApplyScheduler(subscribeOn, observeOn)

        override fun <T : Any> maybe(): MaybeTransformer<T, T> =
            MaybeApplyScheduler(subscribeOn, observeOn)

        override fun <T : Any> single(): SingleTransformer<T, T> =
            SingleApplyScheduler(subscribeOn, observeOn)
    }
}
