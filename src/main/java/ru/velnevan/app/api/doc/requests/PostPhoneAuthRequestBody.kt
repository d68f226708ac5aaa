package ru.velnevan.app.api.doc.requests

/**
 * The phone is always sent. The first request carries resend = false, a repeat resend = true,
 * and the confirming request the code and newsletter consent; Gson leaves out the nulls.
 */
data class PostPhoneAuthRequestBody(
    val phone: String,
    val code: String? = null,
    val resend: Boolean? = null,
    val newsletterStatus: Boolean? = null
)
