/*
 * Turns a FileType into a DialogItem, copying its id, code and title and taking the text colour
 * from the theme. Both repositories are resolved lazily through Koin on first use.
 */
package ru.velnevan.app.ui.file.file_addition

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.files.FileType
import ru.velnevan.app.models.data.files.repository.FilesRepository
import ru.velnevan.app.models.data.theme.ColorCodes
import ru.velnevan.app.models.data.theme.repository.ThemeRepository
import ru.velnevan.app.widgets.select_title.DialogItem

class FileTypeToPresModelMapper : KoinComponent {

    private val themeRepository: ThemeRepository by inject()
    private val filesRepository: FilesRepository by inject()

    /**
     * select compares codes with the type of the currently selected basket file, which is read
     * again on each call; isLast defaults to false.
     */
    fun map(from: FileType, isLast: Boolean = false) = DialogItem(
        id = from.id,
        code = from.code,
        title = from.title,
        textColor = themeRepository.findColor(ColorCodes.POLLAR6),
        select = from.code == filesRepository.getSelectedBasketFile()?.type?.code,
        isLast = isLast
    )
}
