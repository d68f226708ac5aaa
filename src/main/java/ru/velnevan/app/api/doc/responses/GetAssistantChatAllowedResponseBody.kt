package ru.velnevan.app.api.doc.responses

/**
 * Ответ на проверку возможности чата с помощником
 */
class GetAssistantChatAllowedResponseBody: BaseResponse<GetAssistantChatAllowedResponseBody.Data>() {
    /**
     * @property allowed Возможность создания чата
     */
    class Data(val allowed: Boolean)
}
