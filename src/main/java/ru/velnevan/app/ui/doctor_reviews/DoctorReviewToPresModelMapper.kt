/*
 * Turns one doctor review into the presentation model the review widget shows: the author's avatar
 * and name, the creation date as day.month.year text, and the estimation as a float rating.
 */
package ru.velnevan.app.ui.doctor_reviews

import org.koin.core.component.KoinComponent

import ru.velnevan.app.models.data.doctor_reviews.DoctorReview
import ru.velnevan.app.utils.formatTo
import ru.velnevan.app.widgets.review.ReviewPresModel

class DoctorReviewToPresModelMapper : KoinComponent {

    fun map(from: DoctorReview): ReviewPresModel {
        val owner = ReviewPresModel.Owner(from.user.avatar, from.user.fio)
        val date = from.createdAt.formatTo(DATE_PATTERN)
        return ReviewPresModel(
                owner = owner,
                date = date,
                rating = from.estimation.toFloat(),
                text = from.review.orEmpty()
        )
    }

    private companion object {
        private const val DATE_PATTERN = "dd.MM.yyyy"
    }
}
