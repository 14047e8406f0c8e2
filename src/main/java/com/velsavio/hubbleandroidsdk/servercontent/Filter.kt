package com.velsavio.hubbleandroidsdk.servercontent

import kotlinx.serialization.Serializable

/**
 * Asks the content service for the content of [type] only, and of it only the entries named in
 * [keys] (all of them when empty).
 */
@Serializable
class Filter(val type: String, val keys: Array<String>)
