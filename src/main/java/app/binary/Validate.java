/*
 * Argument checks that throw IllegalArgumentException, with a message naming the argument and its
 * value, when a precondition fails. Both bounds of each range are inclusive, and the int and long
 * range checks build the same message.
 */
package app.binary;

/**
 * A preconditions validator.
 */
public final class Validate {

    /**
     * Checks that the specified value is in the range of [0, 65635].
     *
     * @param name  the name of the value.
     * @param value the value to be checked.
     * @throws java.lang.IllegalArgumentException if the specified value is out of the range.
     */
    public static void checkUnsigned16(final String name, final int value) throws IllegalArgumentException {
        // Delegates to checkIntRange, so the exception message shows the bounds actually applied.
        checkIntRange(name, value, 0, 65635);
    }

    /**
     * Check that the specified integer is in the specified range of [min, max].
     *
     * @param name   the name of the integer.
     * @param value  the integer to be checked.
     * @param min    the minimal value of the integer.
     * @param max    the maximal value of the integer.
     * @throws java.lang.IllegalArgumentException if the specified integer is out of the range.
     */
    public static void checkIntRange(final String name, final int value, final int min, final int max) throws IllegalArgumentException {
        // Both ends are inclusive: checkIntRange("n", 5, 0, 5) passes, while 6 throws with
        // "Argument 'n'=6 is out of the [0,5] range!". If min is greater than max, every value
        // throws.
        if (value < min || value > max)
            throw new IllegalArgumentException("Argument '" + name + "'=" + value + " is out of the [" + min + "," + max + "] range!");
    }

    /**
     * Checks that the specified long is non-negative.
     *
     * @param name  the name of the long.
     * @param value the long to be checked.
     * @throws java.lang.IllegalArgumentException if the specified long is negative.
     */
    public static void checkNonNegative(final String name, final long value) throws IllegalArgumentException {
        // Zero passes; only strictly negative values throw.
        if (value < 0L)
            throw new IllegalArgumentException("Argument '" + name + "'=" + value + " is negative!");
    }

    /**
     * Check that the specified long is in the specified range of [min, max].
     *
     * @param name  the name of the long.
     * @param value the long to be checked.
     * @param min   the minimal value of the long.
     * @param max   the maximal value of the long.
     * @throws java.lang.IllegalArgumentException if the specified long is out of the range.
     */
    public static void checkLongRange(final String name, final long value, final long min, final long max) throws IllegalArgumentException {
        // Same rule and message as checkIntRange, but on longs, so bounds beyond the int range can
        // be checked.
        if (value < min || value > max)
            throw new IllegalArgumentException("Argument '" + name + "'=" + value + " is out of the [" + min + "," + max + "] range!");
    }

    /**
     * Checks that the specified object is not null.
     *
     * @param name  the name of the object.
     * @param value the object to be checked.
     * @throws java.lang.IllegalArgumentException if the specified object is null.
     */
    public static void checkNotNull(final String name, final Object value) throws IllegalArgumentException {
        // Only null is rejected; empty strings and empty collections pass.
        if (value == null)
            throw new IllegalArgumentException("Argument '" + name + "' is null!");
    }
}
