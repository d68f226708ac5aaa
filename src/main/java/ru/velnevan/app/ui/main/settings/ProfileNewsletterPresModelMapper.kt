/*
 * Copies only the newsletter's enabled flag into the profile screen's Newsletter model.
 */
package ru.velnevan.app.ui.main.settings

import ru.velnevan.app.models.data.newsletter.Newsletter

class ProfileNewsletterPresModelMapper {

    fun map(from: Newsletter): ProfilePresModel.Newsletter =
        ProfilePresModel.Newsletter(
            isEnable = from.isEnable,
        )

}
