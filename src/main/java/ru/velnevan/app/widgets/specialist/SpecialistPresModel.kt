/*
 * Specialist row data; id defaults to null and isLast to false.
 */
package ru.velnevan.app.widgets.specialist

import ru.velnevan.app.base.widgets.ItemData

class SpecialistPresModel(
    val id: Long? = null,
    val imageUrl: String?,
    val title: String,
    val isLast: Boolean = false
) : ItemData
