/*
 * Contract the presenter uses to drive the partner-selection bottom sheet.
 */
package ru.velnevan.app.ui.select_partner

interface View {
	fun refreshPartners(clinics: List<PartnersListItem>)
	fun setChangePartnerLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
	fun changeStatusBarColor()
}
