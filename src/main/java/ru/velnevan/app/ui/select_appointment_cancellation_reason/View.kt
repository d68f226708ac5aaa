package ru.velnevan.app.ui.select_appointment_cancellation_reason

/**
 * The presenter uses these calls to push the reasons and the loader state to the screen.
 */
interface View {
    fun refreshReasons(reasons: List<ReasonsListItem.Reason>)
    fun setLoaderVisibility(visible: Boolean, onAnimationComplete: () -> Unit = {})
}
