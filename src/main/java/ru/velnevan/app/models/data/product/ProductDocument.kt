/*
 * Product document entry; Serializable so instances can go through Java serialization.
 */
package ru.velnevan.app.models.data.product

import java.io.Serializable

data class ProductDocument(
    val id: Long,
    val title: String?,
    val url: String?
) : Serializable
