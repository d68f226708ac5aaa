/*
 * Turns a Medcard into the presentation model a medcard widget shows, building a display name and
 * picking an avatar placeholder drawable from age and gender.
 */
package ru.velnevan.app.ui.main.medcards

import ru.velnevan.app.R
import ru.velnevan.app.models.data.medcards.Medcard
import ru.velnevan.app.widgets.medcard.MedcardPresModel

class MedcardToPresModelMapper {
    fun map(from: Medcard, isLast: Boolean = false): MedcardPresModel {
        // Null name parts are dropped before joining, so a card with only lastName "Smith" gives
        // "Smith" with no stray space.
        return MedcardPresModel(
            from.id,
            from.photo,
            getAvatarPlaceHolder(from),
            listOfNotNull(from.name, from.lastName).joinToString(" ").trim(),
            from.relationship.name,
            from.relationship.relationshipType,
            isLast
        )
    }

    private fun getAvatarPlaceHolder(model: Medcard): Int {
        val genderId = model.genderId
        // Gender id 2 is female; anything else, including unknown, falls back to male
        val isMale = genderId == null || genderId != Medcard.GENDER_ID_FEMALE

        // Adulthood picks the icon set and gender picks within it: a non-adult with the female id
        // gets ic_girl.
        return if (model.isAdult) {
            if (isMale) R.drawable.ic_male else R.drawable.ic_female
        } else {
            if (isMale) R.drawable.ic_boy else R.drawable.ic_girl
        }
    }
}
