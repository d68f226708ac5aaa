/*
 * Data for a consultation step: a description, a list of consultations, and whether a doctor may
 * be chosen.
 */
package ru.velnevan.app.models.data.telecheckup

import ru.velnevan.app.models.data.consultations.Consultation

class TelecheckupConsultationsStepInfo(val description: String,
                                       val consultation: List<Consultation>,
                                       val isCanChooseDoctor: Boolean) {
}
