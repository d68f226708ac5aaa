/*
 * Keeps the chosen locale code in its own shared-preferences file under one key. Reads fall back
 * to the device language when nothing is saved, so clearing the key reverts to the system default.
 */
package ru.velnevan.app.models.data.locale.repository

import android.content.Context
import ru.velnevan.app.utils.editSharedPrefs
import ru.velnevan.app.utils.getSharedPrefs
import java.util.Locale

class LocaleRepositoryImpl(private val context: Context) : LocaleRepository {

    companion object {

        private const val FILE_NAME = "LocaleRepository"
        private const val ARG_LOCALE = "ARG_LOCALE"
    }

    override fun getSelectedLocale(): String {

        val prefs = context.getSharedPrefs(FILE_NAME)

        // The fallback is computed on each call and is never written back.
        return prefs.getString(ARG_LOCALE, null) ?: Locale.getDefault().language
    }

    override fun changeSelectedLocale(code: String) {

        context.editSharedPrefs(FILE_NAME) {
            it.putString(ARG_LOCALE, code)
        }
    }

    override fun deleteSelectedLocale() {

        context.editSharedPrefs(FILE_NAME) {
            it.remove(ARG_LOCALE)
        }
    }
}
