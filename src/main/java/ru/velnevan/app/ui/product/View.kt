/*
 * Contract the product screen implements: it shows the product model, toggles the documents and
 * steps views, and replaces the doctor list.
 */
package ru.velnevan.app.ui.product

import ru.velnevan.app.widgets.product.doctor.ProductDoctorPresModel

interface View {
    fun showProductInfo(product: ProductPresModel)
    fun showCardDocuments(show: Boolean)
    fun setShowStepsViewVisibility(show: Boolean)
    fun refreshDoctors(doctors: List<ProductDoctorPresModel>)
}
