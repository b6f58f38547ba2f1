@file:JvmName("h_2")

package core

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer]
 * and the default thread-safety mode [LazyThreadSafetyMode.SYNCHRONIZED].
 *
 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at next access.
 *
 * Note that the returned instance uses itself to synchronize on. Do not synchronize from external code on
 * the returned instance as it may cause accidental deadlock.
 */
public fun <T> a(initializer: () -> T): Lazy<T> = p(initializer)

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer]
 * and the thread-safety mode specified by the [mode] parameter.
 *
 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at next access.
 *
 * Note that when the [LazyThreadSafetyMode.SYNCHRONIZED] mode is specified the returned instance uses itself
 * to synchronize on. Do not synchronize from external code on the returned instance as it may cause accidental deadlock.
 */
public fun <T> a(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = when (mode) {
    // p is built without a lock, so it synchronizes on itself.
    LazyThreadSafetyMode.SYNCHRONIZED -> p(initializer)
    // With o, the initializer may run on several threads, and the first value stored wins.
    LazyThreadSafetyMode.PUBLICATION -> o(initializer)
    // v has no synchronization, so it is only correct when a single thread touches it.
    LazyThreadSafetyMode.NONE -> v(initializer)
}
