/*
 * Pairs a certificate item with the w_item_certificate layout resource that displays it.
 */
package ru.velnevan.app.widgets.certificate

import ru.velnevan.app.R
import ru.velnevan.app.base.widgets.WidgetItem

class CertificateItemWidget(
    override val itemData: CertificateItem
) : WidgetItem {

    override val res: Int = R.layout.w_item_certificate
}
