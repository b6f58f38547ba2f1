/*
 * Forwards a second throwable to IMPLEMENTATIONS.addSuppressed, except when it is the receiver
 * itself.
 */
@file:JvmName("b_2")

package core

import d.d.IMPLEMENTATIONS

public fun Throwable.a(exception: Throwable) {
    if (this !== exception) {
        IMPLEMENTATIONS.addSuppressed(this, exception)
    }
}
