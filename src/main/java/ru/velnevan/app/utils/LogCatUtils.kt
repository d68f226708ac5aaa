/*
 * Logging helpers that route every call to tag-and-message overloads whose bodies are empty, so
 * nothing is printed.
 */
package ru.velnevan.app.utils

private const val DEFAULT_DEBUG_TAG = "DRDebug"

@Suppress("UNUSED_PARAMETER")
fun logE(message: String?) {
    logE(DEFAULT_DEBUG_TAG, message)
}

@Suppress("UNUSED_PARAMETER")
fun logD(message: String?) {
    logD(DEFAULT_DEBUG_TAG, message)
}

// Logging output is disabled; the calls are no-ops.
@Suppress("UNUSED_PARAMETER")
fun logD(tag: String = DEFAULT_DEBUG_TAG, message: String?) {
}

@Suppress("UNUSED_PARAMETER")
fun logE(tag: String = DEFAULT_DEBUG_TAG, message: String?) {
}

@Suppress("UNUSED_PARAMETER")
fun logE(tag: String = DEFAULT_DEBUG_TAG, message: String?, throwable: Throwable?) {
}

/**
 * JvmName keeps this extension from clashing on the JVM with logD(tag, message), because both
 * would compile to the same static signature.
 */
@JvmName("logDWithTag")
fun String.logD(message: String?) = logD(this, message)

@JvmName("logEWithTag")
fun String.logE(message: String?) = logE(this, message)
