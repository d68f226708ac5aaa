/*
 * Only data is passed, so success falls back to BaseResponse's default; the Profile type argument
 * is non-null.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.profile.Profile

class GetUserProfileResponseBody(data: Profile) : BaseResponse<Profile>(data = data)
