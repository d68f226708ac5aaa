/*
 * Payload is one HelpFindingCard; arguments reach BaseResponse in data, success order.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.help_finding.HelpFindingCard

class GetAssistantHelpResponseBody(success: Boolean = false, data: HelpFindingCard?=null) : BaseResponse<HelpFindingCard>(data, success)
