/*
 * Holds a single instance that the first getInstance call creates from its argument; later calls
 * return it and ignore their argument.
 */
package com.lorrafen.utils

open class SingletonHolder<T, A>(creator: (A) -> T) : ModuleHolder<T, A>(creator) {

    open fun getInstance(arg: A): T = init(arg)
}
