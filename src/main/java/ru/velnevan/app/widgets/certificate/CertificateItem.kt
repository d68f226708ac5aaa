/*
 * Carries one certificate's name, image and list position, plus a click handler that does nothing
 * until assigned.
 */
package ru.velnevan.app.widgets.certificate

import ru.velnevan.app.base.widgets.ItemData

class CertificateItem(
    val position: Int,
    val name: String,
    val image: String
) : ItemData {

    var onClick: (Int) -> Unit = {}
}
