/*
 * Gives the A/B-test groups that the server assigned, as test name to group.
 */
package com.lorrafen.web

interface ServerParamsProvider {
    val params: Map<String, String>?
}
