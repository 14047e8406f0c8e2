/*
 * Supplies the chainable set overloads shared by event builders. Each overload writes one typed
 * value into the Bundle passed in and returns builder(), which subclasses implement to return
 * themselves. Enum keys are stored under their name.
 */
package com.lorrafen.analytics.event

import android.os.Bundle

@Suppress("TooManyFunctions")
abstract class BaseBuilderApi<out T>(
    protected val data: Bundle = Bundle()
) : BuilderApi<T> {

    override fun set(key: String, value: Int): T {
        data.putInt(key, value)
        return builder()
    }

    override fun set(key: Enum<*>, value: Int): T {
        return set(key.name, value)
    }

    override fun set(key: String, value: Double): T {
        data.putDouble(key, value)
        return builder()
    }

    override fun set(key: Enum<*>, value: Double): T {
        return set(key.name, value)
    }

    override fun set(key: String, value: Float): T {
        data.putFloat(key, value)
        return builder()
    }

    override fun set(key: Enum<*>, value: Float): T {
        return set(key.name, value)
    }

    override fun set(key: String, value: Boolean): T {
        data.putBoolean(key, value)
        return builder()
    }

    override fun set(key: Enum<*>, value: Boolean): T {
        return set(key.name, value)
    }

    override fun set(key: String, value: Long): T {
        data.putLong(key, value)
        return builder()
    }

    override fun set(key: Enum<*>, value: Long): T {
        return set(key.name, value)
    }

    /**
     * Any other value is stored as its toString text, so null becomes the string "null".
     */
    override fun set(key: String, value: Any?): T {
        data.putString(key, value.toString())
        return builder()
    }

    override fun set(key: Enum<*>, value: Any?): T {
        return set(key.name, value)
    }

    /**
     * In this method and the Bundle overload, data names the parameter. Each entry goes through
     * the Any? overload into the field, so a Map value of 5 is stored as the string "5"; Bundle
     * values are read with get and handled the same way.
     */
    override fun set(data: Map<String, *>): T {
        data.forEach { (key, value) ->
            set(key, value)
        }

        return builder()
    }

    override fun set(data: Bundle): T {
        data.keySet().forEach { key ->
            set(key, data.get(key))
        }

        return builder()
    }
}
