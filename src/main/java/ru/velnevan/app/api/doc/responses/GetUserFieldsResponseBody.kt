/*
 * Carries a nullable ProfileField list, set only through BaseResponse's defaults here.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.services.confirm_profile_fields.ProfileField

class GetUserFieldsResponseBody : BaseResponse<List<ProfileField>?>()
