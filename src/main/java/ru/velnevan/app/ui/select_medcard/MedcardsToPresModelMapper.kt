/*
 * Converts medcard data models into presentation models, either as a list of rows for the
 * selection screen or as a single widget model. Both paths build the name the same way and pick a
 * placeholder from adulthood and gender id.
 */
package ru.velnevan.app.ui.select_medcard

import androidx.annotation.DrawableRes
import ru.velnevan.app.R
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.widgets.medcard.MedcardPresModel

class MedcardsToPresModelMapper {

    /**
     * Each medcard becomes one row, in input order, and one AddMedcard row is always added at the
     * end. An empty input gives a list that holds only the button.
     */
    fun map(from: List<Medcard>, createButtonSubTitle: String? = null): List<MedcardsItemsPresModel> =
        from.map {
            // For the name, null parts are dropped, the rest are joined with a space, and the
            // result is trimmed. For example, "Anna" with no last name gives "Anna".
            MedcardsItemsPresModel.Medcard(
                id = it.id,
                avatar = it.photo,
                avatarPlaceholderResId = getAvatarPlaceHolder(it),
                name = listOfNotNull(it.name, it.lastName).joinToString(" ").trim(),
                relationship = it.relationship.name,
                relationshipType = it.relationship.relationshipType,
            )
        } + MedcardsItemsPresModel.AddMedcard(createButtonSubTitle)

    fun mapToMedcard(from: Medcard, isLast: Boolean = false): MedcardPresModel =
        MedcardPresModel(
            id = from.id,
            avatar = from.photo,
            avatarPlaceholderResId = getAvatarPlaceHolder(from),
            name = listOfNotNull(from.name, from.lastName).joinToString(" ").trim(),
            relationship = from.relationship.name,
            relationshipType = from.relationship.relationshipType,
            isLast = isLast
        )

    @DrawableRes
    private fun getAvatarPlaceHolder(model: Medcard): Int {
        val genderId = model.genderId

        // Adults get the female or male icon and minors get the girl or boy icon. Any gender id
        // other than female falls to the male or boy icon.
        return if (model.isAdult) {
            when (genderId) {
                Medcard.GENDER_ID_FEMALE -> R.drawable.ic_female
                else -> R.drawable.ic_male
            }
        } else {
            when (genderId) {
                Medcard.GENDER_ID_FEMALE -> R.drawable.ic_girl
                else -> R.drawable.ic_boy
            }
        }
    }
}
