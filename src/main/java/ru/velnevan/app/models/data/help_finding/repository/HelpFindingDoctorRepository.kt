/*
 * Declares one call that yields a single HelpFindingCard asynchronously as an RxJava Single.
 */
package ru.velnevan.app.models.data.help_finding.repository

import io.reactivex.Single
import ru.velnevan.app.models.data.help_finding.HelpFindingCard

interface HelpFindingDoctorRepository {

    fun loadedHelpFindingDoctorInfoCard(): Single<HelpFindingCard>
}
