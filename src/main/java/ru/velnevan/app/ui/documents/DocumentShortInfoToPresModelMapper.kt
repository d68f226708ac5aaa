/*
 * Turns a document's short info into a list item, choosing its icon from the document URL and
 * marking whether it is the last item.
 */
package ru.velnevan.app.ui.documents

import ru.velnevan.app.models.data.documents.DocumentShortInfo
import ru.velnevan.app.utils.MimeTypesUtils
import ru.velnevan.app.widgets.document.DocumentPresModel

class DocumentShortInfoToPresModelMapper {

    fun map(from: DocumentShortInfo, isLast: Boolean = false) = DocumentPresModel(
        from.id,
        from.title,
        from.type,
        MimeTypesUtils.getIconForContains(from.url),
        isLast = isLast
    )

}
