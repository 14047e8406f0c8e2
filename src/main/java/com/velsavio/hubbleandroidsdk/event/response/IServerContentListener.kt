/*
 * Single-method listener that receives the updated server content list; usable as a lambda.
 */
package com.velsavio.hubbleandroidsdk.event.response

fun interface IServerContentListener {
    fun onContentUpdate(content: List<ServerContent>)
}
