/*
 * A main-thread Handler that holds its target only through a weak reference, so the handler does
 * not keep the target alive.
 */
package com.obdarex.common.util

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

open class WeakHandler<T>(t : T) : Handler(Looper.getMainLooper()) {

    private var targetRef : WeakReference<T> = WeakReference<T>(t)

}
