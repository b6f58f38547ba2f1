/*
 * Lazy value with no locking. The first read of value runs the initializer, stores the result in b
 * and drops the initializer, and later reads return b.
 */
package core

import java.io.Serializable

internal class v<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var a: (() -> T)? = initializer
    private var b: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            if (b === UNINITIALIZED_VALUE) {
                // A throwing initializer leaves b unset, so it is retried.
                b = a!!()
                a = null
            }
            @Suppress("UNCHECKED_CAST")
            return b as T
        }

    fun a(): Boolean = b !== UNINITIALIZED_VALUE

    override fun toString(): String = if (a()) value.toString() else "Lazy value not initialized yet."

    // only used for serialization
    private fun writeReplace(): Any = InitializedLazyImpl(value)
}
