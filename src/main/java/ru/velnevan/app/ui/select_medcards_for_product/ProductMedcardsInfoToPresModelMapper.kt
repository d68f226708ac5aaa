/*
 * Maps a Medcard to an EmcPresModel. The title joins the name and last name with a space, and
 * isAdded is carried over unchanged.
 */
package ru.velnevan.app.ui.select_medcards_for_product

import java.util.Locale

import ru.velnevan.app.models.data.medcards.Medcard

class ProductMedcardsInfoToPresModelMapper {

    fun map(from: Medcard): EmcPresModel {
        return EmcPresModel(
            from.id,
            from.photo,
            "${from.name} ${from.lastName}",
            from.relationship.name.run {
                // The relationship name gets its first letter upper-cased, so "son" becomes "Son".
                // A null or empty name passes through as is.
                if (!isNullOrEmpty())
                    "${get(0).toString().uppercase(Locale.ROOT)}${substring(1)}"
                else
                    this
            },
            isAdded = from.isAdded
        )
    }
}
