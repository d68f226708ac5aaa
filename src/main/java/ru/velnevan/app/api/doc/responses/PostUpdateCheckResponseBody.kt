/*
 * Update-check response body that by default has success false and null data, and hands both to
 * BaseResponse.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.update_check.UpdateCheck

class PostUpdateCheckResponseBody(
    success: Boolean = false,
    data: UpdateCheck? = null
) : BaseResponse<UpdateCheck?>(data, success)
