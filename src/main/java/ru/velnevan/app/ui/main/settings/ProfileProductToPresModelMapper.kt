package ru.velnevan.app.ui.main.settings

import org.koin.core.component.KoinComponent
import ru.velnevan.app.models.data.product.ProfileProduct

class ProfileProductToPresModelMapper : KoinComponent {

    /**
     * A null name becomes an empty string, so ProductItem.name is never null.
     */
    fun map(from: ProfileProduct): ProfilePresModel.ProductListItem.ProductItem =
        ProfilePresModel.ProductListItem.ProductItem(
            id = from.id,
            // A non-positive order id means the product has no order
            orderId = if (from.orderId > 0) from.orderId else null,
            name = from.name ?: ""
        )
}
