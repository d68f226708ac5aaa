/*
 * Builds the rows of the confirmation list from an AnalyzesOrder, taking emc, laboratory and pay
 * in that fixed order. Each part that is null is skipped, so the result has between zero and three
 * rows.
 */
package ru.velnevan.app.ui.confirm_create_order

import ru.velnevan.app.R
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder

class LabInfoToPresModelMapper {

    fun map(from: AnalyzesOrder): List<OrderItemPresModel.InfoPresModel> {
        // Each source has a fixed slot, so the order of the rows never changes. A null source
        // leaves its slot null, and filterNotNull removes it. For example, an order with no pay
        // gives two rows.
        val items = arrayOfNulls<OrderItemPresModel.InfoPresModel>(3)
            .apply {
                this[0] = from.emc?.let {
                    OrderItemPresModel.InfoPresModel(
                        image = it.photo.orEmpty(),
                        imageRes = R.drawable.ic_avatar_placeholder,
                        title = it.name.orEmpty(),
                        subTitle = it.relationShip,
                        patient = it.photo.isNullOrEmpty()
                    )
                }
                this[1] = from.laboratory?.let {
                    OrderItemPresModel.InfoPresModel(
                        image = it.picture,
                        imageRes = R.drawable.ic_doctor_avatar_placeholder,
                        title = it.name.orEmpty(),
                        subTitle = it.address,
                        clinic = false,
                    )
                }
                this[2] = from.pay?.let {
                    OrderItemPresModel.InfoPresModel(
                        image = it.icon,
                        imageRes = if (it.icon.isNullOrBlank()) R.drawable.ic_value else null,
                        title = it.cardType.orEmpty(),
                        subTitle = "${it.cardType.orEmpty()} ${it.cardNumber.orEmpty()}",
                        isTitleBold = true
                    )
                }
            }

        return items.filterNotNull()
    }

}
