/*
 * Holds one analysis's display strings and basket state. All three callbacks do nothing until a
 * caller replaces them.
 */
package ru.velnevan.app.widgets.analyzes.analysis

import ru.velnevan.app.base.widgets.ItemData

class AnalysisPresModel(
    val id: Long,
    val name: String,
    val price: String,
    val timeToDone: String,
    val isAdd: Boolean
) : ItemData {
    var onClick: (Long, String) -> Unit = { id, name -> }
    var onAddClick: (Long) -> Unit = {}
    var deleteClick: (Long) -> Unit = {}
}
