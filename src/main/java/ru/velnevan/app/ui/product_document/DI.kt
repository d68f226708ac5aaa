/*
 * Koin factories: each injection creates a new ViewModel, built with the document list the screen
 * supplies, and a new mapper.
 */
package ru.velnevan.app.ui.product_document

import org.koin.dsl.module

import ru.velnevan.app.models.data.product.ProductDocument

internal val productDocumentsScreenModule = module {


   factory {
      ViewModel(get<List<ProductDocument>>(), get(), get())
   }

   factory {
      DocumentToPresModelMapper()
   }

}
