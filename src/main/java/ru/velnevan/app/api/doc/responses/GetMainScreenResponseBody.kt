/*
 * Wraps an optional list of BlockSignUpScreen items; omitted arguments leave success false and
 * data null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.blocks_sign_up.BlockSignUpScreen

class GetMainScreenResponseBody(
    success: Boolean = false,
    data: List<BlockSignUpScreen>? = null
) : BaseResponse<List<BlockSignUpScreen>?>(data = data, success = success)
