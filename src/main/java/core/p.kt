/*
 * Lazy value that computes its result once across threads with double-checked locking. A volatile
 * read of b serves the fast path, and a block synchronized on c checks again and initializes. c is
 * the lock passed in, or the instance itself.
 */
package core

import java.io.Serializable

internal class p<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var a: (() -> T)? = initializer
    @Volatile private var b: Any? = UNINITIALIZED_VALUE // 默认未初始化
    private val c = lock ?: this // 默认锁

    override val value: T
        get() {
            val _v1 = b
            if (_v1 !== UNINITIALIZED_VALUE) { // 已初始化，直接强制转换返回
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(c) { // 否则则加锁执行同步方法
                val _v2 = b
                if (_v2 !== UNINITIALIZED_VALUE) { // 二次check
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    // If the initializer throws, b stays UNINITIALIZED_VALUE and a is kept, so the
                    // next access tries again.
                    val typedValue = a!!()
                    b = typedValue
                    a = null
                    typedValue
                }
            }
        }

    fun a(): Boolean = b !== UNINITIALIZED_VALUE

    override fun toString(): String = if (a()) value.toString() else "Lazy value not initialized yet."

    // only used for serialization
    private fun writeReplace(): Any = InitializedLazyImpl(value)
}
