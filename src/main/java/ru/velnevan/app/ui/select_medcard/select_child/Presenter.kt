/*
 * On creation, reads cached medcards and sends only those with a CHILD relationship to the view as
 * widget items. Each item knows whether it is last in the filtered list. Each item forwards its
 * click to onMedcardSelected, which the popup assigns.
 */
package ru.velnevan.app.ui.select_medcard.select_child

import org.koin.core.component.inject

import ru.velnevan.app.base.mvp.MvpPresenter
import ru.velnevan.app.base.widgets.WidgetItem
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.models.data.medcards.repository.MedcardsRepository
import ru.velnevan.app.models.data.relationships.RelationshipType
import ru.velnevan.app.ui.select_medcard.MedcardsToPresModelMapper
import ru.velnevan.app.widgets.medcard.MedcardItemWidget

class Presenter(view: View) :
    MvpPresenter<View>(view) {

    private val medcardsRepository: MedcardsRepository by inject()
    private val medcardsToPresModelMapper = MedcardsToPresModelMapper()

    private val showedMedcards = mutableListOf<Medcard>()
    var onMedcardSelected: ((Long) -> Unit)? = null

    override fun onCreate() {
        // showedMedcards holds every cached card, children and others alike.
        showedMedcards.addAll(medcardsRepository.getMedcardsFromCache())
        view?.refreshMedcards(medcardsRepository.getMedcardsFromCache()
            .filter { it.relationship.relationshipType == RelationshipType.CHILD }
            .let(this::mapData)
        )
    }

    private fun mapData(medcards: List<Medcard>): List<WidgetItem> =
        mutableListOf<WidgetItem>().apply {
            medcards.forEachIndexed { index, medcard ->
                val model = medcardsToPresModelMapper.mapToMedcard(
                    medcard,
                    index == medcards.size - 1
                )
                // onMedcardSelected is read when the item is clicked, so if it is still null the
                // click does nothing.
                model.onClick = {
                    onMedcardSelected?.invoke(it.id)
                }
                add(MedcardItemWidget(model))
            }
        }
}
