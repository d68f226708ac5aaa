/*
 * Turns a Laboratory into the LaboratoryPresModel that laboratory widgets show. A missing id or
 * coordinate becomes zero, and incomplete metro stations are dropped.
 */
package ru.velnevan.app.ui.lab_analyses

import ru.velnevan.app.models.data.analyzes.Laboratory
import ru.velnevan.app.utils.parseColor
import ru.velnevan.app.widgets.analyzes.laboratory.LaboratoryPresModel
import ru.velnevan.app.widgets.metro.MetroPresModel

class LaboratoryToPresModelMapper {

    fun map(from: Laboratory): LaboratoryPresModel {
        return LaboratoryPresModel(
            from.id ?: 0L,
            from.name,
            from.address,
            from.picture,
            from.stations?.filter {
                // A station is kept only if its name, color and way time are all present. For
                // example, three stations where one lacks a color give two MetroPresModels. A null
                // list stays null.
                it.name != null && it.color != null && it.wayTime != null
            }?.map {
                MetroPresModel(it.name, it.color?.parseColor(), it.wayTime)
            },
            from.workTime,
            from.priceFormat,
            from.latitude ?: 0.0,
            from.longitude ?: 0.0
        )
    }

}
