/*
 * Converts a shop category into its presentation model.
 */
package ru.velnevan.app.ui.main.shop

import ru.velnevan.app.models.data.shop.ShopProductCategory
import ru.velnevan.app.widgets.category.CategoryPresModel

class ProductsCategoryToPresModelMapper {

    /**
     * isSelected is true only when selectCategory is non-null and equals the category's id. With
     * the default null, no category is selected.
     */
    fun map(from: ShopProductCategory, selectCategory: Long? = null): CategoryPresModel {
        return CategoryPresModel(
            id = from.id,
            title = from.title,
            imageUrl = from.imageUrl,
            isSelected = selectCategory != null && from.id == selectCategory
        )
    }
}
