/*
 * Calls the Presenter makes on the popup to update its screen.
 */
package ru.velnevan.app.ui.labaratory.details

interface View {

    fun setSelectLaboratoryLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
    fun refreshLaboratoryInfo(model: LaboratoryPresModel)
}
