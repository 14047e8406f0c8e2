/*
 * Holds a single lazily built instance using double-checked locking. init creates the instance
 * from the first caller's argument, ignores the arguments of later calls and drops creator once it
 * has been used. getInstance needs init to have run first; otherwise requireNotNull throws
 * IllegalArgumentException.
 */
package com.lorrafen.utils

/**
 * Lazily creates and holds a single instance.
 * @param creator create function on first call
 */
open class ModuleHolder<T, A>(creator: (arg: A) -> T) {

    @Volatile
    private var instance: T? = null

    private var creator: ((arg: A) -> T)? = creator

    open fun init(arg: A): T {
        return instance ?: synchronized(this) {
            instance ?: run {
                val create = creator!!
                create(arg).also { instance = it; creator = null }
            }
        }
    }

    open fun getInstance(): T {
        requireNotNull(instance)
        return instance!!
    }
}
