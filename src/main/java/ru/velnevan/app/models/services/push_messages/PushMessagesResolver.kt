/*
 * Declares one operation that handles a push message's extras Bundle.
 */
package ru.velnevan.app.models.services.push_messages

import android.os.Bundle

interface PushMessagesResolver {

    fun resolve(extras: Bundle)
}
