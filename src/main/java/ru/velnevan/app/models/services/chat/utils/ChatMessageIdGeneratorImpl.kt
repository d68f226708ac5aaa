/*
 * Produces each id as a random UUID in its standard string form.
 */
package ru.velnevan.app.models.services.chat.utils

import java.util.UUID

class ChatMessageIdGeneratorImpl : ChatMessageIdGenerator {
    override fun generate(): String = UUID.randomUUID().toString()
}
