/*
 * Binds BaseResponse to a nested payload of a smart chat session status plus a question that may
 * be null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.chat.smart.Question
import ru.velnevan.app.models.data.chat.smart.SmartChatSessionStatus

class PostChatSmartQuestionResponseBody : BaseResponse<PostChatSmartQuestionResponseBody.Data>() {

    data class Data(
        val status: SmartChatSessionStatus,
        val question: Question?,
    )
}
