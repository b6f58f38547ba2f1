package core

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * The initializer may run concurrently. Only the first compareAndSet stores its value, and every
 * caller returns that stored value.
 */
internal class o<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile private var b: (() -> T)? = initializer
    @Volatile private var c: Any? = UNINITIALIZED_VALUE
    // final field, only assigned on construction
    private val d_4: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            val _v1 = c
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            val initializerValue = b
            // if we see null in initializer here, it means that the value is already set by another thread
            if (initializerValue != null) {
                val newValue = initializerValue()
                // A thread that loses the race discards its own result and returns the winner's
                // value.
                if (e.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
                    b = null
                    return newValue
                }
            }
            @Suppress("UNCHECKED_CAST")
            return c as T
        }

    fun a(): Boolean = c !== UNINITIALIZED_VALUE

    override fun toString(): String = if (a()) value.toString() else "Lazy value not initialized yet."

    // only used for serialization
    private fun writeReplace(): Any = InitializedLazyImpl(value)

    companion object {
        // The updater finds field c by name, so renaming c fails when the class initializes.
        private val e = AtomicReferenceFieldUpdater.newUpdater(o::class.java, Any::class.java, "c")
    }
}
