/*
 * Shows the support phone list and lets the back button close the screen. initView binds the
 * views, then observes the view model's screenState. Loading turns on the list's progress
 * indicator, and Content sets the list's items with the progress hidden.
 */
package ru.velnevan.app.ui.support

import android.view.View
import android.widget.FrameLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.views.DrImageView

class SupportScreen : MvvmScreen<ViewModel>(R.layout.s_support) {

    override val viewModel: ViewModel by viewModel()

    private var vgToolbar: FrameLayout? = null
    private var bBack: DrImageView? = null

    private var rvPhones: ListWidget? = null

    override fun initView(view: View) {
        vgToolbar = view.findViewById(R.id.vgToolbar)
        bBack = view.findViewById(R.id.bBack)
        rvPhones = view.findViewById(R.id.rvPhones)

        bBack?.setOnClickListener {
            screensManager.closeTopScreen()
        }

        // Observation starts only after the views are bound, so the handlers can reach rvPhones.
        // Each null-safe call does nothing if findViewById returned null.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> showPhones(it.items)
            }
        }
    }

    private fun showPhones(phones: List<WidgetItem>){
        rvPhones?.setDataHideProgress(phones)
    }

    private fun handleScreenStateLoading() {
        rvPhones?.setProgressAndItems(true)
    }
}
