/*
 * Calls the presenter makes on the medcard selection sheet.
 */
package ru.velnevan.app.ui.select_medcard

interface View {

    fun refreshMedcards(medcards: List<MedcardsItemsPresModel>)
    fun setChangeMedcardLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = { })

}
