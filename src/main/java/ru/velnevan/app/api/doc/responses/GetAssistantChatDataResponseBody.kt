/*
 * Wraps a single ChatAssistant payload, null unless given, with success defaulting to false.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.chat_assistant.ChatAssistant

class GetAssistantChatDataResponseBody(success: Boolean=false, data: ChatAssistant?=null) : BaseResponse<ChatAssistant>(data, success)
