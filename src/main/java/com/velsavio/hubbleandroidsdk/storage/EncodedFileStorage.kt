/*
 * Stores strings on disk as Base64 text and reads them back. writeFile encodes the text and writes
 * it through the context's openFileOutput. readFile finds the same file under filesDir and decodes
 * it. Both methods take their Context from Hubble.autofill, so neither touches the disk until that
 * context is set. Failures are logged, not thrown.
 */
package com.velsavio.hubbleandroidsdk.storage

import android.content.Context
import android.util.Base64
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

// Keeps text Base64-encoded in the app's private files directory.
object EncodedFileStorage {
    fun writeFile(content: String, filename: String) {
        // With DEFAULT the encoder adds line breaks, so "hi" is written as aGk= followed by a
        // newline; decodeBase64 uses the same flag and accepts them.
        val encodedString = Base64.encodeToString(content.toByteArray(), Base64.DEFAULT)
        var fos: FileOutputStream? = null
        try {
            // MODE_PRIVATE replaces any earlier contents of the file. With a null context, fos
            // stays null, so nothing is written and nothing is logged.
            fos = Hubble.autofill.context?.get()?.openFileOutput(filename, Context.MODE_PRIVATE)
            fos?.write(encodedString.toByteArray())
        } catch (e: FileNotFoundException) {
            Hubble.logger.log(LogLevel.ERROR, "Failed to open or create file $filename due to FileNotFoundException: ${e.message}")
        } catch (e: IOException) {
            Hubble.logger.log(LogLevel.ERROR, "Failed to write on file $filename due to an IOException: ${e.message}")
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                Hubble.logger.log(LogLevel.ERROR,"IOException caught when attempting to close the file after failing to write: ${e.message}")
            }
        }
    }

    fun readFile(filename: String): String {
        val context: Context = Hubble.autofill.context?.get() ?: return ""
        // Stays empty when the file is missing or holds invalid Base64, so callers get "" both for
        // an empty file and for a failed read.
        var decodedString = ""
        try {
            val file = File(context.filesDir, filename)
            decodedString = decodeBase64(file.readText(Charsets.UTF_8))
        } catch (e: FileNotFoundException) {
            Hubble.logger.log(LogLevel.WARN, "Could not load events from device - file does not exist. FileNotFoundException: ${e.message}")
        } catch (e: IllegalArgumentException) {
            Hubble.logger.log(LogLevel.ERROR, "Could not load events from device - file exists but is corrupted. IllegalArgumentException: ${e.message}")
        }
        return decodedString
    }

    fun decodeBase64(encodedFile: String): String {
        val decodedValue = Base64.decode(encodedFile, Base64.DEFAULT)
        return String(decodedValue)
    }
}
