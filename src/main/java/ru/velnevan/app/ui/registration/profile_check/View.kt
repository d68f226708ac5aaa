/*
 * Contract that the profile-check screen exposes to its presenter for setting the title, showing
 * the verification loader, filling and updating field rows, and toggling buttons and agreement
 * state.
 */
package ru.velnevan.app.ui.registration.profile_check

interface View {
    fun setToolbarTitle(title: String)
    /**
     * The onEnd callback defaults to doing nothing.
     */
    fun setSendPhoneForVerificationLoaderVisibility(isVisible: Boolean, onEnd: () -> Unit = {})
    fun refreshProfileFields(fields: List<ProfileFieldPresModel>)
    fun changeFieldValue(code: String, value: String)
    fun showContent()
    fun setDataNotSameButtonVisibility(isVisible: Boolean)
    fun refreshAcceptAgreementState(accepted: Boolean)
    fun setNextButtonEnabled(enabled: Boolean)
    fun setSubTitleVisibility(isVisible: Boolean)
}
