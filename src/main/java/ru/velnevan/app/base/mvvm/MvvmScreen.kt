/*
 * Reads the subclass's view model before passing on to Screen's own onViewCreated, so the view
 * model exists before that setup runs.
 */
package ru.velnevan.app.base.mvvm

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel

import ru.velnevan.app.base.Screen

abstract class MvvmScreen<VM : ViewModel>(@LayoutRes layoutId: Int) : Screen(layoutId) {

    protected abstract val viewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel
        super.onViewCreated(view, savedInstanceState)
    }
}
