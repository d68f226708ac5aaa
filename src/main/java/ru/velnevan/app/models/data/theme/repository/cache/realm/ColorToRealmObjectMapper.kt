/*
 * Turns a name-to-color map entry into an unmanaged Realm row.
 */
package ru.velnevan.app.models.data.theme.repository.cache.realm

class ColorToRealmObjectMapper {
    fun map(from: Map.Entry<String, Int>): ColorRealmObject =
        ColorRealmObject(from.key, from.value)
}
