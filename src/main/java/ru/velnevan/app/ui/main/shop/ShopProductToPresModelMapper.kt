/*
 * Turns a shop product's short info into the model a product card displays, formatting prices as
 * whole numbers followed by the currency sign. A price of zero is shown as a translated label from
 * the translations cache instead of an amount. The raw price value is kept unformatted alongside
 * the text.
 */
package ru.velnevan.app.ui.main.shop

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.models.data.shop.ShopProductShortInfo
import ru.velnevan.app.models.data.translations.repository.TranslationsRepository
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.utils.formatPrice
import ru.velnevan.app.widgets.product.shop.ShopProductPresModel

class ShopProductToPresModelMapper : KoinComponent {
    private val translationsRepository: TranslationsRepository by inject()

    fun map(from: ShopProductShortInfo): ShopProductPresModel {
        // toInt() drops any fraction, so a price of 99.9 is shown as 99. A badge without a color
        // falls back to white.
        return ShopProductPresModel(
            id = from.id,
            imageUrl = from.imageUrl,
            title = from.title,
            shortDescription = from.description,
            price = if (from.price.value == 0f) {
                translationsRepository.findTranslationInCache("shop.product.card.price").replaceFirstChar { it.uppercase() }
            } else {
                "${formatPrice(from.price.value.toInt().toString())} ${from.price.currencySign}"
            },
            oldPrice = from.oldPrice?.let { "${formatPrice(it.value.toInt().toString())} ${it.currencySign}" },
            badge = from.badge?.let { ShopProductPresModel.Badge(it.text, parseColor(it.color ?: "#FFFFFF")) },
            priceData = from.price.value
        )
    }
}
