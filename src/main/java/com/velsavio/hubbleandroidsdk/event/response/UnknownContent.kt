/*
 * Content entry for any type other than "test" that keeps the object's full JSON text; clone
 * returns a field-for-field copy.
 */
package com.velsavio.hubbleandroidsdk.event.response

data class UnknownContent(
    override val name: String,
    override val value: String,
    val content: String,
    override val type: String
) : ServerContent() {

    override fun clone(): ServerContent {
        return copy()
    }

    companion object
}
