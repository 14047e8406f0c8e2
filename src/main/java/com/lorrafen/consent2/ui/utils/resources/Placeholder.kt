package com.lorrafen.consent2.ui.utils.resources

/**
 * Holds the values that can be put into a resource string, each rendered by toString through a
 * ResourceProvider. Dynamic calls its lambda at render time, and Link wraps a resolved string
 * resource in an HTML anchor.
 */
internal sealed class Placeholder {

    abstract fun toString(resourceProvider: ResourceProvider): String

    data class Dynamic(val valueProvider: () -> String) : Placeholder() {

        override fun toString(resourceProvider: ResourceProvider): String = valueProvider()
    }

    data class Link(val titleId: Int, val actionName: String) : Placeholder() {

        override fun toString(resourceProvider: ResourceProvider): String {
            val title = resourceProvider.getString(titleId)
            return "<a href=\"action://$actionName\">$title</a>"
        }
    }

}
