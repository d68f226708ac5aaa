/*
 * Builds the bought-product popup model: the image URL, the name (empty if null) and a two-line
 * description. The description joins cached translations with the duration and the start date,
 * which is formatted, lowercased and followed by a fixed suffix. Its first character is then
 * uppercased, so a translation that starts in lowercase still opens the popup with a capital.
 */
package ru.velnevan.app.ui.product_bought_popup

import java.util.Locale

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.models.services.formatter.DateTimeFormatter

class ProductToPresModelMapper : KoinComponent {

   private val dateTimeFormatter: DateTimeFormatter by inject()
   private val translationsRepository : TranslationsRepository by inject()

   fun map(from: Product): ProductPresModel {

      val imageUrl = from.imageUrl
      val name = from.name.orEmpty()

      var popupDescription = with(from) {
         "${translationsRepository.findTranslationInCache("product.bought.duration")} ${duration} ${translationsRepository.findTranslationInCache("product.bought.duration.days")}\n" +
                 "${translationsRepository.findTranslationInCache("product.bought.duration.from")} ${dateTimeFormatter.toHumanReadableFormat(dateStart, true, DateTimeFormatter.MonthForm.SECOND).lowercase(Locale.ROOT)} г."
      }

      if (popupDescription.isNotEmpty()) {
         // Indexing [0] needs a non-empty string, which the check above guards. Locale.ROOT keeps
         // the case change the same on every device locale.
         popupDescription = popupDescription[0].toString().uppercase(Locale.ROOT) + popupDescription.substring(1)
      }

      return ProductPresModel(imageUrl, name, popupDescription)
   }
}
