/*
 * Document kinds, each paired with the lowercase string value used for it.
 */
package ru.velnevan.app.models.data.product

enum class ProductDocumentsType(val value: String) {
    PROCESSING("processing"),

    AGREEMENT("agreement"),

    OTHER("other"),

    IDS("ids"),

    CONSULTATION("consultation"),

    OFFER("offer"),

    PROGRAM("program")
}
