/*
 * Body that names the room, by its string id, to leave.
 */
package ru.velnevan.app.api.doc.requests

data class PostTelemedLeaveRequestBody(
    val roomId: String
)
