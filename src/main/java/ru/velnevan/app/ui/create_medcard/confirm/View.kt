/*
 * The confirm screen's view contract: showing medcard data and toggling its loader.
 */
package ru.velnevan.app.ui.create_medcard.confirm

interface View {

    fun refreshCreateMedcardData(model: CreateMedcardPresModel)

    fun setCreateMedcardLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
}
