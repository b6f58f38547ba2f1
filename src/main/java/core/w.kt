/*
 * Holds one constant flag b, exposed as a static JVM field and fixed at false.
 */
package core

public object w {
    @JvmField
    public val b: Boolean = false
}
