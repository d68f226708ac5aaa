/*
 * Converts a product document into a list-row model, using its title and URL and choosing an icon
 * from the URL.
 */
package ru.velnevan.app.ui.product_document

import ru.velnevan.app.models.data.product.ProductDocument
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.widgets.document.DocumentPresModel

class DocumentToPresModelMapper {

   fun mapDocuments(from: ProductDocument, isLast: Boolean = false): DocumentPresModel {

      // The first and third fields are always empty. A null title or URL becomes "". isLast is
      // passed through unchanged.
      return DocumentPresModel(
              "",
              from.title ?: "",
              "",
              MimeTypesUtils.getIconForContains(from.url),
              from.url ?: ""
      , isLast)
   }

}
