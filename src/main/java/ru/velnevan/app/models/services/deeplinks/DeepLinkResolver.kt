/*
 * Declares a resolver that processes an incoming Android intent.
 */
package ru.velnevan.app.models.services.deeplinks

import android.content.Intent

interface DeepLinkResolver {
    fun resolve(intent: Intent)
}
