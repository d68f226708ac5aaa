/*
 * Holds optional display texts and a phone number for a call partner, and every field defaults to
 * null.
 */
package ru.velnevan.app.models.data.call_partner_popup

class CallPartner(
        val title: String? = null,
        val subTitle: String? = null,
        val description: String? = null,
        val phone: String? = null,
        val btnTitle: String? = null
)
