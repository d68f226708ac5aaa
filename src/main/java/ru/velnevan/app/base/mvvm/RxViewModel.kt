/*
 * A view model base where launchRx runs the block at once and keeps its Disposable in one
 * CompositeDisposable, and onCleared disposes them all when the view model ends.
 */
package ru.velnevan.app.base.mvvm

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.utils.Composer

abstract class RxViewModel : ViewModel(), KoinComponent {

    val ioToMainComposer: Composer by inject()

    // The same composer, for the view models that call it in the getter form.
    @JvmName("ioToMainComposerOf")
    fun getIoToMainComposer(): Composer = ioToMainComposer
    private val viewModelCompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        // clear() disposes every held subscription but, unlike dispose(), leaves the container
        // able to accept new ones.
        viewModelCompositeDisposable.clear()
    }

    fun launchRx(block: () -> Disposable) {
        viewModelCompositeDisposable.add(block())
    }
}
