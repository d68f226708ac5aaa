/*
 * Wraps a list of doctor models as a single ItemData entry.
 */
package ru.velnevan.app.widgets.doctor

import ru.velnevan.app.base.widgets.ItemData

class DoctorsData(val list: List<DoctorPresModel>) : ItemData
