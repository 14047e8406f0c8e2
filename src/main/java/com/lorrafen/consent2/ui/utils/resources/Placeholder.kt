package com.lorrafen.consent2.ui.utils.resources

/**
 * Holds the values that can be put into a resource string, each rendered by toString through a
 * ResourceProvider. Dynamic calls its lambda at render time, and Link wraps a resolved string
 * resource in an HTML anchor.
 */
internal sealed class Placeholder {

    abstract fun toString(resourceProvider: ResourceProvider): String

    data class Dynamic(val placeholderGenerator: () -> String) : Placeholder() {

        override fun toString(resourceProvider: ResourceProvider): String = placeholderGenerator()
    }

    data class Link(val id: Int, val linkAction: String) : Placeholder() {

        override fun toString(resourceProvider: ResourceProvider): String {
            val title = resourceProvider.getString(id)
            return "<a href=\"action://$linkAction\">$title</a>"
        }
    }

}
