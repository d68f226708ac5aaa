/*
 * RxJava 2 helpers for null-safe disposal and for retryWhen-based resubscription that waits a
 * fixed delay after each failure.
 */
package ru.velnevan.app.utils

import android.util.Log
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Callable on a null reference; subscriptions that are already disposed are left alone.
 */
fun Disposable?.disposeIfNotNull() {
    if (this != null && !isDisposed) {
        dispose()
    }
}

fun <T: Any> Single<T>.logErrorAndRetry(delay: Long = 1, unit: TimeUnit = TimeUnit.SECONDS): Single<T> =
    retryWhen { errors ->
        errors.flatMap { error ->
            logE(Log.getStackTraceString(error))
            // Emitting the error as an item makes retryWhen resubscribe after the delay. There is
            // no limit, so each failure goes to logE and the source is retried forever.
            Flowable.just(error)
        }.delay(delay, unit)
    }

/**
 * Resubscribes the source after the delay following each failure, up to [attempts] attempts in
 * all; the last attempt's error is passed on.
 */
fun <T: Any> Single<T>.retryAttempts(attempts: Int, delay: Long = 1, unit: TimeUnit = TimeUnit.SECONDS): Single<T> =
    retryWhen { errors ->
        errors.zipWith(Flowable.range(1, attempts)) { error: Throwable, attempt: Int ->
            if (attempt >= attempts) throw error
            // With attempts = 3, the first two errors trigger resubscription and the third is
            // thrown downstream.
            attempt
        }.delay(delay, unit)
    }

fun <T: Any> Observable<T>.logErrorAndRetry(delay: Long = 1, unit: TimeUnit = TimeUnit.SECONDS): Observable<T> =
    retryWhen { errors ->
        errors.flatMap { error ->
            logE(Log.getStackTraceString(error))
            Observable.just(error)
        }.delay(delay, unit)
    }
