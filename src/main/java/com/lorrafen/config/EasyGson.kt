package com.lorrafen.config

import com.lorrafen.ModulesApi
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Creates new parsers and builders instance for internal usage.
 */
@ModulesApi
object EasyGson {

    /**
     * Returns [GsonBuilder] instance. Its just [GsonBuilder],
     * but registered with [InvalidTypeParserFactory] for catching exceptions.
     */
    @JvmName("newBuilder")
    internal fun newBuilder(): GsonBuilder =
        GsonBuilder().registerTypeAdapterFactory(InvalidTypeParserFactory())

    /**
     * Returns [Gson] instance. For more information see [newBuilder].
     */
    @JvmName("newInstance")
    internal fun newInstance(): Gson =
        newBuilder().create()

}
