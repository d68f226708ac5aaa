/*
 * Response body for the telemed join request, whose nullable payload is a RoomInfo.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.services.webrtc.RoomInfo

class PostTelemedJoinResponseBody : BaseResponse<RoomInfo?>()
