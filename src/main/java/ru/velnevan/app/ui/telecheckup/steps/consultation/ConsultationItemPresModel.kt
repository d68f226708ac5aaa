/*
 * Row kinds for the consultation list, as a sealed hierarchy so a when over an item can cover
 * Description, Date, Emc and Consultation exhaustively.
 */
package ru.velnevan.app.ui.telecheckup.steps.consultation

import androidx.annotation.DrawableRes

sealed class ConsultationItemPresModel {
    class Description(
        val text: String
    ): ConsultationItemPresModel()

    class Date(
        val text: String
    ) : ConsultationItemPresModel()

    class Emc(
        val imageUrl: String?,
        @DrawableRes
        val avatarPlaceholderResId: Int,
        val name: String
    ) : ConsultationItemPresModel()

    class Consultation(
        val id: Long,
        val fromTime: String,
        val toTime: String,
        val color: Int,
        val title: String,
        val subTitle: String,
        val isActive: Boolean,
        val statusColor: Int,
        val isAssistant: Boolean,
        val doctorFake: Boolean
    ) : ConsultationItemPresModel()
}
