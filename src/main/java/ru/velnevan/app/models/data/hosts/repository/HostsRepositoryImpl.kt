/*
 * Keeps the active host in the "HostsRepository" shared-preferences file, with a constructor
 * default as fallback, while the selectable hosts come only from the constructor list.
 */
package ru.velnevan.app.models.data.hosts.repository

import android.content.Context
import ru.velnevan.app.utils.editSharedPrefs
import ru.velnevan.app.utils.getSharedPrefs

class HostsRepositoryImpl(
    private val context: Context,
    private val availableHosts: List<String> = emptyList(),
    private val defaultSelectedHost: String,
) : HostsRepository {

    override fun getAllHosts(): List<String> {
        // Spreads the hosts into a new read-only list, so callers get a separate list rather than
        // the constructor's instance.
        return listOf(*availableHosts.toTypedArray())
    }

    override fun getCurrentHost(): String {
        // Returns defaultSelectedHost until changeCurrentHost has stored a value, and the elvis
        // keeps the result non-null.
        return context.getSharedPrefs(FILE_NAME).getString(PREF_CURRENT_HOST, defaultSelectedHost)
            ?: defaultSelectedHost
    }

    override fun changeCurrentHost(newHost: String) {
        context.editSharedPrefs(FILE_NAME) {
            putString(PREF_CURRENT_HOST, newHost)
        }
    }

    companion object {
        private const val FILE_NAME = "HostsRepository"
        private const val PREF_CURRENT_HOST = "PREF_CURRENT_HOST"
    }
}
