/*
 * Response typed to carry a single ClinicFilterRanges object as its payload.
 */
package ru.velnevan.app.api.doc.responses

import ru.velnevan.app.models.data.clinic_filter.ClinicFilterRanges

class GetClinicsFilterSettingsResponseBody : BaseResponse<ClinicFilterRanges>()
