/*
 * Declares an action run by a() and a factory interface whose shared default instance builds a_2
 * objects.
 */
package coil.j

import coil.request.ImageResult

interface b_2 {

    fun a()

    interface a_2 {

        companion object {
            @JvmField
            val b: a_2 = coil.j.a_2.a_3()
        }

        /** Create an action. */
        fun a(target: c_2, result: ImageResult): b_2
    }
}
