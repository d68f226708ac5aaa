/*
 * Response typed to carry a list of ChatInfo, built through BaseResponse's no-argument
 * constructor.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.chat.ChatInfo

class GetChatMessageGetListPaginated2ResponseBody : BaseResponse<List<ChatInfo>>()
