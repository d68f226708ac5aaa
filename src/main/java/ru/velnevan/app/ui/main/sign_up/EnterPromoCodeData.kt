/*
 * Single shared promo-code list item; assigning onClick replaces the handler everywhere.
 */
package ru.velnevan.app.ui.main.sign_up

import ru.velnevan.app.base.widgets.ItemData

object EnterPromoCodeData: ItemData {
    var onClick:() -> Unit = {}
}
