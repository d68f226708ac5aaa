/*
 * Copies a Country's id, title and phone code into the CountryPresModel that the country list
 * widgets show.
 */
package ru.velnevan.app.ui.select_country

import ru.velnevan.app.models.data.countries.Country
import ru.velnevan.app.widgets.countries.CountryPresModel

class CountryToPresModelMapper {

    fun map(from: Country) = CountryPresModel(
        id = from.id,
        title = from.title,
        phoneCode = from.phoneCode
    )

}
