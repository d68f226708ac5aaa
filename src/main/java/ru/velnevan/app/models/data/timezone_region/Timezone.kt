/*
 * Plain value type for one selectable timezone, keyed by id.
 */
package ru.velnevan.app.models.data.timezone_region

data class Timezone(
        val id: Long,
        val name: String,
        val timezone: Int
)
