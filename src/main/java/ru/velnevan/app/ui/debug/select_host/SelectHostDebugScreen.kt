/*
 * Debug screen that shows the list of hosts and lets the user go back. It finds the back button
 * and the list widget, then follows the view model's ScreenState. Loading shows the list's
 * progress indicator, and Content hides it and shows the host rows.
 */
package ru.velnevan.app.ui.debug.select_host

import android.view.View
import android.widget.ImageView
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem

class SelectHostDebugScreen : MvvmScreen<ViewModel>(R.layout.s_debug_select_host) {

    override val viewModel by viewModel<ViewModel>()

    private var bBack: ImageView? = null
    private var rvHosts: ListWidget? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        rvHosts = view.findViewById(R.id.rvHosts)

        // Both views may be null if the layout lacks the ids, and then these safe calls do
        // nothing.
        bBack?.setOnClickListener { screensManager.closeTopScreen() }

        // The when covers every ScreenState subclass, so a new state needs a branch here.
        observe(viewModel.screenState) {
            when (it) {
                is ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> refreshHosts(it.items)
            }
        }
    }

    private fun refreshHosts(list: List<WidgetItem>) {
        rvHosts?.setDataHideProgress(list)
    }

    private fun handleScreenStateLoading() {
        rvHosts?.setProgressAndItems(true)
    }


}
