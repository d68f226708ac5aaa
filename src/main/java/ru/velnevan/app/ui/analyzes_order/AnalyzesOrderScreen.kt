/*
 * Shows the order for one analysis as a list of widget items. The id comes from the fragment
 * arguments and is given to Koin as the view model's parameter, so the screen must be built with
 * newInstance, otherwise requireArguments throws. initView binds the views, wires the back and
 * phone buttons, and renders each ScreenState.
 */
package ru.velnevan.app.ui.analyzes_order

import android.view.View
import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.views.DrImageView

class AnalyzesOrderScreen : MvvmScreen<ViewModel>(R.layout.s_analyzes_order), KoinComponent {

    companion object {
        private const val ARG_ID = "ARG_ID"

        fun newInstance(id: Long) = AnalyzesOrderScreen().apply {
            arguments = bundleOf(ARG_ID to id)
        }
    }

    private var bBack: DrImageView? = null
    private var bPhone: DrImageView? = null
    private var rvItems: ListWidget? = null

    /**
     * Read lazily, on first access by the view model delegate. If arguments exist but lack ARG_ID,
     * getLong returns 0.
     */
    private val analyzesId: Long by lazy { requireArguments().getLong(ARG_ID) }
    override val viewModel: ViewModel by viewModel { parametersOf(analyzesId) }

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        bPhone = view.findViewById(R.id.bPhone)
        rvItems = view.findViewById(R.id.rvItems)

        bBack?.setOnClickListener {
            closeScreen()
        }
        bPhone?.setOnClickListener {
            viewModel.showSupportPhones()
        }

        with(viewModel) {
            observe(screenState) { state ->
                when (state) {
                    is ScreenState.Loading -> handleScreenStateLoading()
                    is ScreenState.Content -> showData(state.items)
                }
            }

            // Any event closes the screen, whatever it carries.
            observe(screenEvents) {
                closeScreen()
            }
        }
    }

    private fun showData(list: List<WidgetItem>) {
        // Replaces the list contents and hides the progress shown during loading.
        rvItems?.setDataHideProgress(
            list
        )
    }

    private fun handleScreenStateLoading() {
        rvItems?.setProgressAndItems(true)
    }

    private fun closeScreen() {
        screensManager.closeTopScreen()
    }
}
