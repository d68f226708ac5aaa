/*
 * Holds optional picture strings for the short, long and tall variants.
 */
package ru.velnevan.app.models.data.blocks_sign_up

data class PicturesType(
    val short: String?,
    val long: String?,
    val tall: String?
)
