/*
 * Screen updates the presenter calls; the loader callback defaults to doing nothing.
 */
package ru.velnevan.app.ui.registration.confirm_phone

interface View {
    fun refreshPhoneView(phone: String)

    fun refreshCode(code: String)

    fun setResendCodeButtonVisibility(visible: Boolean)

    fun setSendCodeLoaderVisibility(visible: Boolean, onAnimationEnd: () -> Unit = {})

    fun setRefreshTime(text: String)
}
