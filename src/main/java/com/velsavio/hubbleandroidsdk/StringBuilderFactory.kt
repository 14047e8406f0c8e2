package com.velsavio.hubbleandroidsdk

/**
 * Starts the builders of the toString texts.
 */
internal object StringBuilderFactory {
    fun create(start: String): StringBuilder = StringBuilder(start)
}
