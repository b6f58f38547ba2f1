@file:JvmName("i_2")

package core

/**
 * Creates a new instance of the [Lazy] that is already initialized with the specified [value].
 */
public fun <T> a(value: T): Lazy<T> = InitializedLazyImpl(value)
