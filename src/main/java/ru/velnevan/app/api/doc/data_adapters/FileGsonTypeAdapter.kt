/*
 * Carries files inside JSON as Base64 text. Reading decodes the text into a fresh temporary file
 * obtained from FilesRepository and returns that file. Writing encodes an existing file's bytes
 * and emits null for a missing one.
 */
package ru.velnevan.app.api.doc.data_adapters

import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.velnevan.app.models.data.files.repository.FilesRepository

class FileGsonTypeAdapter : TypeAdapter<File?>(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use, so Koin must be started before the first read.
     * Writing never touches it.
     */
    private val filesRepository: FilesRepository by inject()

    override fun read(jsonReader: JsonReader): File? {
        val fileString = jsonReader.nextString()
        // nextString returns a non-null String, so this in effect maps an empty string to null.
        if (fileString.isNullOrEmpty()) {
            return null
        }
        // сначала создаем tmp file, а после в него пишем base64
        val tmpFile = filesRepository
            .generateTmpFileInCache("tmp_" + System.currentTimeMillis().toString() + "_" + UUID.randomUUID().toString() + ".tmp")
        // append=false overwrites anything already at that path.
        FileOutputStream(tmpFile, false)
            .use {
                // Base64.DEFAULT tolerates line breaks in the input, and malformed Base64 throws
                // IllegalArgumentException.
                it.write(Base64.decode(fileString, Base64.DEFAULT))
                it.flush()
            }
        return tmpFile
    }

    override fun write(out: JsonWriter, value: File?) {
        if (value == null || !value.exists()) {
            out.nullValue()
            return
        }
        // NO_WRAP produces one unbroken line, and the whole file is read into memory first.
        out.value(Base64.encodeToString(value.readBytes(), Base64.NO_WRAP))
    }
}
