/*
 * Converts RegistrationFlow constants to lower snake-case strings and back for Gson. A null value
 * is written as JSON null. On reading, an unrecognised string becomes null instead of an error, so
 * unknown flows in the payload reach callers as a missing value.
 */
package ru.velnevan.app.api.doc.data_adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import ru.velnevan.app.models.services.registration_flow.RegistrationFlow

class RegistrationFlowGsonTypeAdapter : TypeAdapter<RegistrationFlow>() {
    override fun write(out: JsonWriter, value: RegistrationFlow?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // Because this is exhaustive over the enum, a new constant must get a string here and the
        // same string in read to survive a round trip.
        val parsed = when (value) {
            RegistrationFlow.FRANCHISE_ESIA -> "franchise_esia"
            RegistrationFlow.FRANCHISE_ESIA_PHONE -> "franchise_esia_phone"
            RegistrationFlow.FRANCHISE_PHONE -> "franchise_phone"
            RegistrationFlow.OMS_ESIA -> "oms_esia"
            RegistrationFlow.OMS_ESIA_PROMO -> "oms_esia_promo"
            RegistrationFlow.B2C_PHONE -> "b2c_phone"
        }
        out.value(parsed)
    }

    override fun read(jsonReader: JsonReader): RegistrationFlow? {
        // The string token is consumed even when it matches nothing, which keeps the reader
        // positioned on the next field.
        return when (jsonReader.nextString()) {
            "franchise_esia" -> RegistrationFlow.FRANCHISE_ESIA
            "franchise_esia_phone" -> RegistrationFlow.FRANCHISE_ESIA_PHONE
            "franchise_phone" -> RegistrationFlow.FRANCHISE_PHONE
            "oms_esia" -> RegistrationFlow.OMS_ESIA
            "oms_esia_promo" -> RegistrationFlow.OMS_ESIA_PROMO
            "b2c_phone" -> RegistrationFlow.B2C_PHONE
            else -> null
        }
    }
}
