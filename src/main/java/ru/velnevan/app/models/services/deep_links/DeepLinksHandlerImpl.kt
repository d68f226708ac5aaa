/*
 * Opens a deep link as a URI intent. It starts the intent only when some installed activity can
 * resolve it, and otherwise does nothing.
 */
package ru.velnevan.app.models.services.deep_links

import android.content.Context
import ru.velnevan.app.utils.IntentUtils

class DeepLinksHandlerImpl(private val context: Context) : DeepLinksHandler {

    override fun handlerDeepLink(deepLink: String) {
        val intent = IntentUtils.openUriIntent(deepLink)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
