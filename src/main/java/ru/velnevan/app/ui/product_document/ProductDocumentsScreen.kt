/*
 * Screen that lists a product's documents and has a back button. The documents travel through
 * fragment arguments and reach the ViewModel as a Koin parameter. The screen then observes
 * ScreenState: Loading shows progress in the list, and Content replaces it with widget items.
 */
package ru.velnevan.app.ui.product_document

import android.view.View

import androidx.core.os.bundleOf
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.velnevan.app.R
import ru.velnevan.app.base.mvvm.MvvmScreen
import ru.velnevan.app.base.mvvm.observe
import ru.velnevan.app.base.widgets.ListWidget
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.product.ProductDocument
import ru.velnevan.app.views.DrImageView

class ProductDocumentsScreen : MvvmScreen<ViewModel>(layoutId = R.layout.s_product_documents) {

   companion object {
      private const val ARG_DOCUMENTS = "ARG_DOCUMENTS"

      fun newInstance(documents: List<ProductDocument>): ProductDocumentsScreen {
         val screen = ProductDocumentsScreen()
         // The list is stored as a Serializable, so it must be serializable to be read back below.
         screen.arguments = bundleOf(
                 ARG_DOCUMENTS to documents
         )
         return screen
      }
   }

   private val documents: List<ProductDocument> by lazy {
      // A missing bundle, or a value that is not a List, gives an empty list instead of a crash.
      arguments?.getSerializable(ARG_DOCUMENTS) as? List<ProductDocument> ?: emptyList()
   }

   /**
    * The lambda runs only when the ViewModel is first created, so it reads the arguments that
    * newInstance already set.
    */
   override val viewModel: ViewModel by viewModel<ViewModel>() { parametersOf(documents) }

   private var bBack: DrImageView? = null
   private var rvDocuments: ListWidget? = null

   override fun initView(view: View) {

      bBack = view.findViewById<DrImageView>(R.id.bBack)
      rvDocuments = view.findViewById<ListWidget>(R.id.rvDocuments)

      bBack?.setOnClickListener { screensManager.closeTopScreen() }

      // The when covers both ScreenState subtypes; a new subtype must get a branch here.
      observe(viewModel.screenState) {
         when (it) {
            is ScreenState.Loading -> handleScreenStateLoading()
            is ScreenState.Content -> showDocuments(it.items)
         }
      }

   }


   private fun showDocuments(list: List<WidgetItem>) {
      rvDocuments?.setDataHideProgress(list)
   }

   private fun handleScreenStateLoading() {
      rvDocuments?.setProgressAndItems(true)
   }

}
