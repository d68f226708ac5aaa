/*
 * Wraps the list of doctor row models so it passes as one ItemData.
 */
package ru.velnevan.app.widgets.doctor_expert

import ru.velnevan.app.base.widgets.ItemData

class DoctorsExpertData(val list: List<DoctorExpertPresModel>) : ItemData
