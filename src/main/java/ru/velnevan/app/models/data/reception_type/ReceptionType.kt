/*
 * Holds one reception type as DocApi returns it; only description may be null.
 */
package ru.velnevan.app.models.data.reception_type

class ReceptionType(
    val title: String,
    val description: String?,
    val receptionTypeId: Long,
    val type: String,
    val imageUrl: String,
    val sizeW: Int,
    val sizeH: Int
)
