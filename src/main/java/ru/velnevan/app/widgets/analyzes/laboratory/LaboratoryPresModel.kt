/*
 * Holds the display data for one laboratory. The widget reads it, and click handlers are attached
 * after construction. Both handlers default to doing nothing.
 */
package ru.velnevan.app.widgets.analyzes.laboratory

import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryPresModel(
    val id: Long,
    val name: String? = null,
    val address: String? = null,
    val picture: String? = null,
    val stations: List<MetroPresModel>? = null,
    val workTime: String? = null,
    val price: String? = null,
    val lat: Double,
    val lng: Double
) : ItemData {
    /**
     * Called with the laboratory id when the row is tapped. It is assigned after construction,
     * because it is not a constructor parameter.
     */
    var onClick : (id: Long)-> Unit = {}
    var onClickClose : ()-> Unit = {}
}
