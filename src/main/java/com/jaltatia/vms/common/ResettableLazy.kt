/*
 * Holds a value that is created lazily and can be dropped and rebuilt. getValue creates it under
 * double-checked locking on this object, and reset passes the old value to onRelease and clears
 * it, so the next access calls create again.
 */
package com.jaltatia.vms.common

abstract class ResettableLazy<T>() {

    @Volatile
    private var value: T? = null

    fun reset() {
        if (value != null) {
            synchronized(this) {
                value?.let {
                    onRelease(it)
                }
                value = null
            }
        }
    }

    protected open fun onRelease(value: T) {

    }

    fun getValue(): T {
        var current = value
        if (current == null) {
            synchronized(this) {
                current = value
                if (current == null) {
                    current = create()
                    value = current
                }
            }
        }
        return current as T
    }

    /**
     * The held value, created on first use: `X.instance` in Kotlin, `X.Companion.getInstance()` in Java.
     */
    val instance: T
        get() = getValue()

    protected abstract fun create(): T
}
