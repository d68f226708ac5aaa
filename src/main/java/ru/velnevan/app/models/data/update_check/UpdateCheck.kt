/*
 * Update-check result; by default no update is needed and no link is given.
 */
package ru.velnevan.app.models.data.update_check

class UpdateCheck(
        val needUpdate: Boolean = false,
        val forceUpdate: Boolean = false,
        val updateLink: String? = null
)
