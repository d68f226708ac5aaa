/*
 * Fetches the assistant-help card through DocApi and unwraps its response envelope, turning an
 * unsuccessful or empty reply into an error.
 */
package ru.velnevan.app.models.data.help_finding.repository

import io.reactivex.Single
import ru.velnevan.app.api.doc.DocApi
import ru.velnevan.app.models.data.help_finding.HelpFindingCard

class HelpFindingDoctorRepositoryImpl(
    private val docApi: DocApi
) : HelpFindingDoctorRepository {

    override fun loadedHelpFindingDoctorInfoCard(): Single<HelpFindingCard> {
        return docApi.getAssistantHelp()
            .flatMap {
                // Both checks must pass, so a successful reply with null data still fails with a
                // "Request failed" Throwable.
                if (it.success && it.data != null) {
                    return@flatMap Single.just(it.data)
                } else {
                    return@flatMap Single.error(Throwable("Request failed"))
                }
            }
    }
}
