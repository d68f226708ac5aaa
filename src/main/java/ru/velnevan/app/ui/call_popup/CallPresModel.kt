package ru.velnevan.app.ui.call_popup

/**
 * The call popup's texts. Every field may be null: a missing subtitle hides it, and a missing
 * phone hides the call button.
 */
class CallPresModel(
    val title: String?,
    val subTitle: String?,
    val description: String?,
    val phone: String?,
    val buttonText: String?
)
