/*
 * Turns a medcard data model into the profile screen's Medcard. It formats the birthday through
 * the injected DateTimeFormatter and chooses an avatar placeholder drawable from age group and
 * gender.
 */
package ru.velnevan.app.ui.main.settings

import androidx.annotation.DrawableRes

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.velnevan.app.R
import ru.velnevan.app.models.data.medcards.Medcard as MedcardModel
import ru.velnevan.app.models.services.formatter.DateTimeFormatter
import ru.velnevan.app.ui.main.settings.ProfilePresModel.Medcard

class ProfileMedcardPresModelMapper : KoinComponent {

    private val dateTimeFormatter: DateTimeFormatter by inject()

    /**
     * The name joins the non-null first and last names with a space: name "Anna" with lastName
     * null gives "Anna", and both null give "". A missing birthday also becomes an empty string.
     */
    fun map(from: MedcardModel): Medcard = Medcard(
        current = from.current,
        id = from.id,
        avatar = from.photo,
        avatarPlaceholderResId = getAvatarPlaceHolder(from),
        name = listOfNotNull(from.name, from.lastName)
            .joinToString(" ").trim(),
        birthday = from.birthday?.let { dateTimeFormatter.toHumanReadableFormat(it) }
            ?: "",
        relationship = from.relationship.name,
        relationshipId = from.relationship.id,
        genderId = from.genderId,
        isAdult = from.isAdult,
    )

    /**
     * Any genderId other than GENDER_ID_FEMALE falls into the male drawable for adults or the boy
     * drawable otherwise.
     */
    @DrawableRes
    private fun getAvatarPlaceHolder(model: MedcardModel) =
        if (model.isAdult)
            if (model.genderId == MedcardModel.GENDER_ID_FEMALE) {
                R.drawable.ic_female
            } else {
                R.drawable.ic_male
            }
        else
            if (model.genderId == MedcardModel.GENDER_ID_FEMALE) {
                R.drawable.ic_girl
            } else {
                R.drawable.ic_boy
            }

}
