/*
 * Wraps a list of telecheckup step models as a single ItemData.
 */
package ru.velnevan.app.widgets.telecheckup

import ru.velnevan.app.base.widgets.ItemData

class TelecheckupData(
    val list: List<TelechackupPresModel>
) : ItemData
