/*
 * Turns an image load result into calls on a target: a() sends an error drawable to onError and a
 * success drawable to onSuccess, while the nested factory builds one instance per target and
 * result.
 */
package coil.j

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult

internal class a_2(
    private val a: c_2,
    private val b: ImageResult
) : b_2 {

    override fun a() {
        when (b) {
            is ErrorResult -> a.onError(b.drawable)
            is SuccessResult -> a.onSuccess(b.drawable)
        }
    }

    internal class a_3 : b_2.a_2 {
        override fun a(target: c_2, result: ImageResult): b_2 {
            return coil.j.a_2(target, result)
        }

        /**
         * Factories compare equal by type alone, since they hold no state.
         */
        override fun equals(other: Any?): Boolean = other is a_3

        override fun hashCode(): Int = javaClass.hashCode()
    }
}
