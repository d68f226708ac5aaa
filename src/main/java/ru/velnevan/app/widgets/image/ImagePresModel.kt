package ru.velnevan.app.widgets.image

import ru.velnevan.app.base.widgets.ItemData

/**
 * title holds the image source that ImageItemWidget loads.
 */
class ImagePresModel(val title: String?) : ItemData
