/*
 * Keeps either a plain value or an m.b_2 box holding a throwable in the single field b, so one
 * object carries a success or a failure. a() and b() test which case holds, and c() extracts the
 * throwable. The top-level a(exception) builds the box, and m<*>.a() rethrows it.
 */
@file:JvmName("n")

package core

import java.io.Serializable

public inline class m<out T>(public val b: Any?) : Serializable {
    // discovery

    public fun a(): Boolean = b !is b_2

    public fun b(): Boolean = b is b_2

    // value & exception retrieval

    public fun c(): Throwable? =
        when (b) {
            is b_2 -> b.a
            else -> null
        }

    public override fun toString(): String =
        when (b) {
            is b_2 -> b.toString() // "Failure($a)"
            else -> "Success($b)"
        }

    public companion object

    internal class b_2(
        @JvmField val a: Throwable
    ) : Serializable {
        /**
         * Two boxes are equal when their throwables are equal, so failures compare by their
         * exception.
         */
        override fun equals(other: Any?): Boolean = other is b_2 && a == other.a
        override fun hashCode(): Int = a.hashCode()
        override fun toString(): String = "Failure($a)"
    }
}

@PublishedApi
internal fun a(exception: Throwable): Any =
    m.b_2(exception)

/**
 * Throws the wrapped exception if the result is a failure.
 */
@PublishedApi
internal fun m<*>.a() {
    if (b is m.b_2) throw b.a // 抛出异常
}
