package ru.velnevan.app.utils

import io.reactivex.CompletableTransformer
import io.reactivex.FlowableTransformer
import io.reactivex.MaybeTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer

/**
 * Supplies one transformer for each RxJava type, to be applied with compose(). Each keeps the
 * element type unchanged, so a chain's value type is the same before and after.
 */
interface Composer {

    fun <T : Any> flowable(): FlowableTransformer<T, T>

    fun <T : Any> observable(): ObservableTransformer<T, T>

    fun completable(): CompletableTransformer

    fun <T : Any> maybe(): MaybeTransformer<T, T>

    fun <T : Any> single(): SingleTransformer<T, T>
}
