package core

import java.io.Serializable

/**
 * A generic data class that contains two values.
 */
public data class l_2<out A, out B>(
    /** Returns the first value. */
    public val a: A,
    /** Returns the second value. */
    public val b: B
) : Serializable {

    /**
     * Returns string representation of the [l_2] including its [a] and [b] values.
     */
    override fun toString(): String = "($a, $b)"

}
