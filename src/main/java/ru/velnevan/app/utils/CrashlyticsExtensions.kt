package ru.velnevan.app.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Completable
import io.reactivex.Single

private fun recordNonFatal(error: Throwable) {
    FirebaseCrashlytics.getInstance().recordException(error)
}

/**
 * Each error is reported to Crashlytics as a non-fatal and then passed on unchanged.
 */
fun Completable.sendCrashlyticsNonFatalOnError(): Completable =
    doOnError(::recordNonFatal)

/**
 * Each error is reported to Crashlytics as a non-fatal, and the source is subscribed once more. If
 * that second attempt fails too, its error is reported and passed on.
 */
fun <T : Any> Single<T>.sendCrashlyticsNonFatalOnErrorAndRetry(): Single<T> =
    doOnError(::recordNonFatal).retry(1)

fun Completable.sendCrashlyticsNonFatalOnErrorAndRetry(): Completable =
    doOnError(::recordNonFatal).retry(1)
