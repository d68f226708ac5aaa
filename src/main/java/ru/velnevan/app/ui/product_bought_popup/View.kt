/*
 * The popup's view implements this to receive the mapped product.
 */
package ru.velnevan.app.ui.product_bought_popup

interface View {
   fun refreshProduct(productPresModel: ProductPresModel)
}
