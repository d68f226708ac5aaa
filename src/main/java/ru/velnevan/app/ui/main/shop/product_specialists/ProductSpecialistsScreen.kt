/*
 * Shows the specializations allowed for one product as a screen with a back button. The product id
 * travels in the screen arguments, is read lazily and is passed to the view model as a Koin
 * parameter. The view only renders the view model's state: a progress indicator while loading,
 * replaced by the items once content arrives.
 */
package ru.velnevan.app.ui.main.shop.product_specialists

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem

class ProductSpecialistsScreen : MvvmScreen<ViewModel>(R.layout.s_product_specialists) {
    companion object {
        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
        fun newInstance(productId: Long) = ProductSpecialistsScreen().apply {
            // Arguments that are already set are kept; a new bundle holding the id is created only
            // when none exist.
            arguments = arguments ?: Bundle().apply { putLong(ARG_PRODUCT_ID, productId) }
        }
    }

    /**
     * getLong returns 0 when the key is absent, so this is null only when there are no arguments
     * at all.
     */
    private val productId: Long? by lazy { arguments?.getLong(ARG_PRODUCT_ID) }

    override val viewModel: ViewModel by viewModel { parametersOf(productId) }

    private var bBack: ImageView? = null
    private var rvSpecializations: ListWidget? = null

    override fun initView(view: View) {
        bBack = view.findViewById(R.id.bBack)
        rvSpecializations = view.findViewById(R.id.rvSpecializations)

        // Back closes whichever screen is on top of the screens manager's stack.
        bBack?.setOnClickListener { screensManager.closeTopScreen() }
        observe(viewModel.screenState) {
            when (it) {
                ScreenState.Loading -> handleScreenStateLoading()
                is ScreenState.Content -> refreshSpecialists(it.items)
            }
        }
    }

    private fun refreshSpecialists(items: List<WidgetItem>) {
        rvSpecializations?.setDataHideProgress(items)
    }

    private fun handleScreenStateLoading() {
        rvSpecializations?.setProgressAndItems(true)
    }
}
