package ru.velnevan.app.api.doc.requests

/**
 * Ids of the user's files to attach; the chat id travels in the path.
 */
data class PostUserFilesChatIdAttachRequestBody(
    val filesIds: List<Long>
)
