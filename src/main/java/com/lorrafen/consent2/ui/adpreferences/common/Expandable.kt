/*
 * A list item whose row can be expanded to show its dropdown content.
 */
package com.lorrafen.consent2.ui.adpreferences.common

interface Expandable {

    var isExpanded: Boolean
}
