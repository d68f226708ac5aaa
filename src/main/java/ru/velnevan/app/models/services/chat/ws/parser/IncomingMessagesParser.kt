/*
 * Turns one raw socket text frame into a typed message, or null.
 */
package ru.velnevan.app.models.services.chat.ws.parser

import ru.velnevan.app.models.services.chat.ws.incoming_messages.IncomingMessage

interface IncomingMessagesParser {

    fun parse(message: String): IncomingMessage?

}
