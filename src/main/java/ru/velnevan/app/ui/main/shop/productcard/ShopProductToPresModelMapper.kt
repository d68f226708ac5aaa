/*
 * Turns a Product into the display strings of ProductPresModel, taking labels from the translation
 * cache. Amounts are shown as whole numbers, passed through formatPrice and followed by the
 * currency symbol. A current price of exactly 0f switches both the price text and the button text
 * to their free variants.
 */
package ru.velnevan.app.ui.main.shop.productcard

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.product.Product
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.formatPrice
import ru.velnevan.app.utils.parseColor

class ShopProductToPresModelMapper : KoinComponent {
    private val translationsRepository by inject<TranslationsRepository>()
    /**
     * Example: currentPrice 14300.7f becomes 14300 after toInt, which truncates the fraction,
     * giving the "14 300 ₽" form. hasSpecialists is true only when typeId is 1 and the
     * specializations list is non-null and non-empty.
     */
    fun map(from: Product): ProductPresModel {
        return ProductPresModel(
            id = from.id,
            imageUrl = from.imageUrl,
            title = from.nameFull,
            description = from.htmlDescription,
            duration = "${from.duration} ${translationsRepository.findTranslationInCache("product.card.day")}",
            price = if (from.priceData.currentPrice == 0f) {
                // Only the first character of the free label is uppercased; the rest stays as
                // translated.
                translationsRepository.findTranslationInCache("product.card.price.free").replaceFirstChar { it.uppercase() }
            } else {  // */ 14 300 ₽ */
                formatPrice(from.priceData.currentPrice.toInt().toString()) + " " + from.priceData.currency.symbol
            },
            priceAdditionalInfo = translationsRepository.findTranslationInCache("product.card.product.price") + if (from.priceData.oldPrice != null && from.priceData.oldPrice != 0f) {
                ""
            } else {
                "\n" + translationsRepository.findTranslationInCache("product.card.product.price.product")
            },
            oldPrice = from.priceData.oldPrice?.takeIf { it != 0f }?.let {
                // This runs only for a non-null, non-zero old price; otherwise oldPrice is null.
                // In exactly that null case priceAdditionalInfo gets an extra translated line
                // after a newline.
                formatPrice(it.toInt().toString()) + " " + from.priceData.currency.symbol
            },
            buyText = if (from.priceData.currentPrice == 0f) {
                translationsRepository.findTranslationInCache("product.card.arrange")
            } else {
                // This is the button text for a paid product: the translated prefix, a space, the
                // formatted whole amount, a space and the symbol.
                translationsRepository.findTranslationInCache("product.card.buy.for") + " " + formatPrice(from.priceData.currentPrice.toInt().toString()) + " " + from.priceData.currency.symbol
            },
            badge = from.badge?.let {
                // A badge without a color falls back to "#FFFFFF" before parseColor; with no badge
                // at all, badge is null.
                ProductPresModel.Badge(
                    it.text, (it.color ?: "#FFFFFF").parseColor()
                )
            },
            hasSpecialists = if (from.typeId == 1) {
                (from.specializations?.isNotEmpty() ?: false)
            } else false,
        )
    }
}
