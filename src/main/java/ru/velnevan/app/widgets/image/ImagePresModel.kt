package ru.velnevan.app.widgets.image

import ru.velnevan.app.base.widgets.ItemData

/**
 * imageUrl holds the image source that ImageItemWidget loads.
 */
class ImagePresModel(val imageUrl: String?) : ItemData
