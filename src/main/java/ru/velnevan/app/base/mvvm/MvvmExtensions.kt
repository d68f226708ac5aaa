/*
 * Lifecycle-bound LiveData observation: both forms register func against the owner, so LiveData
 * stops delivering values once the owner is destroyed.
 */
package ru.velnevan.app.base.mvvm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LifecycleOwner.observe(
    liveData: LiveData<T>,
    func: (T) -> Unit
) {
    liveData.observe(this, { func(it) })
}

/**
 * The same, with the owner passed first.
 */
@JvmName("observeOn")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, func: (T) -> Unit) = owner.observe(liveData, func)
