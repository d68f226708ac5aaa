package ru.velnevan.app.base.files

import java.io.File

/**
 * The callback runs only after permission is granted and a photo is returned.
 */
interface FilePicker {
    /**
     * Метод открывает галерею с фото.
     *
     * @param [onPhotoReadyCallback] - функция обратного вызова, внутрь передается файл с фото из папки файлов приложения
     */
    fun pickPhoto(onPhotoReadyCallback: (file: File) -> Unit)
}
