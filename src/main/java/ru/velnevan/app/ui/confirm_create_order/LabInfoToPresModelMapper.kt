package ru.velnevan.app.ui.confirm_create_order

import ru.velnevan.app.R
import ru.velnevan.app.models.data.analyzes.AnalyzesOrder

class LabInfoToPresModelMapper {

    fun map(from: AnalyzesOrder): List<OrderItemPresModel.InfoPresModel> {
        // Fixed slots keep the order as profile, laboratory, then payment. Sections whose source
        // is null are dropped, so the result may be empty.
        val items = arrayOfNulls<OrderItemPresModel.InfoPresModel>(3)
            .apply {
                this[0] = from.emc?.let {
                    OrderItemPresModel.InfoPresModel(
                        imageUrl = it.photo.orEmpty(),
                        defaultImageResId = R.drawable.ic_avatar_placeholder,
                        title = it.name.orEmpty(),
                        subtitle = it.relationShip,
                        needShowDivider = it.photo.isNullOrEmpty()
                    )
                }
                this[1] = from.laboratory?.let {
                    OrderItemPresModel.InfoPresModel(
                        imageUrl = it.picture,
                        defaultImageResId = R.drawable.ic_doctor_avatar_placeholder,
                        title = it.name.orEmpty(),
                        subtitle = it.address,
                        roundedImage = false,
                    )
                }
                this[2] = from.pay?.let {
                    OrderItemPresModel.InfoPresModel(
                        imageUrl = it.icon,
                        defaultImageResId = if (it.icon.isNullOrBlank()) R.drawable.ic_value else null,
                        title = it.cardType.orEmpty(),
                        subtitle = "${it.cardType.orEmpty()} ${it.cardNumber.orEmpty()}",
                        needShowLightArrow = true
                    )
                }
            }

        return items.filterNotNull()
    }

}
