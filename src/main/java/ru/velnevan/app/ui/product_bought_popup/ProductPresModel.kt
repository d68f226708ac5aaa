package ru.velnevan.app.ui.product_bought_popup

/**
 * What the product-bought popup shows. url is null when the product has no image.
 */
class ProductPresModel(
    val url: String?,
    val title: String,
    val description: String
)
