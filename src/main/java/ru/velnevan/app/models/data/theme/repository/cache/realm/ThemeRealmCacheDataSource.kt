/*
 * Stores palette colors as ColorRealmObject rows, opening a fresh Realm from realmProvider for
 * each call and closing it through use. Clear and save each run in their own transaction.
 */
package ru.velnevan.app.models.data.theme.repository.cache.realm

import io.realm.Realm
import ru.velnevan.app.models.data.theme.repository.cache.ThemeCacheDataSource

class ThemeRealmCacheDataSource(
    private val realmProvider: () -> Realm
) : ThemeCacheDataSource {
    private val colorToRealmObjectMapper = ColorToRealmObjectMapper()

    override fun clear() {
        realmProvider().use { realm ->
            realm.executeTransaction { realmTransaction ->
                realmTransaction.delete(ColorRealmObject::class.java)
            }
        }
    }

    override fun saveColorsInCache(colors: Map<String, Int>) {
        realmProvider().use { realm ->
            realm.executeTransaction { realmTransaction ->
                realmTransaction.insert(colors.entries.map(colorToRealmObjectMapper::map))
            }
        }
    }

    /**
     * findFirst yields null when no row has that name, giving a null result; otherwise the first
     * matching row is copied out before the instance closes.
     */
    override fun findInCache(code: String): Int? = realmProvider().use { realm ->
        realm.where(ColorRealmObject::class.java)
            .equalTo(ColorRealmObject.FIELD_CODE, code)
            .findFirst()
            ?.let(realm::copyFromRealm)
            ?.value
    }
}
