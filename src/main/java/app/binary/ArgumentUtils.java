/*
 * Static helpers that reshape call argument arrays and render a list of proxy names as text.
 */
package app.binary;

import java.util.List;

public final class ArgumentUtils
{
    /**
     * With exactly two arguments the second one is returned itself, unwrapped; otherwise a new
     * array without the first element. One element gives an empty array; an empty array throws
     * NegativeArraySizeException.
     */
    public static Object dropFirstArg(final Object[] arguments)
    {
        final Object callArguments;
        if (arguments.length == 2)
        {
            callArguments = arguments[1];
        }
        else
        {
            final Object[] v = new Object[arguments.length - 1];
            for (int i = 0; i < v.length; i++) v[i] = arguments[i + 1];
            callArguments = v;
        }
        return callArguments;
    }

    public static String formatList(List<SharedObjectProxy> list)
    {
        // Joins names in list order, so proxies named a and b give "[a, b]"; an empty list gives
        // "[]".
        SharedObjectProxy[] clients = list.toArray(new SharedObjectProxy[list.size()]);
        final StringBuilder sb = new StringBuilder(1024);
        sb.append("[");
        for (int i = 0; i < clients.length; i++)
        {
            sb.append(clients[i].getName());
            if (i < clients.length - 1) sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Changes the slot in place only when index i exists: an Integer stays an Integer and int
     * overflow wraps, any other Number becomes a Double, and anything else is left alone.
     */
    public static void scaleNumberAt(Object[] arguments, int i, int factor)
    {
        if (arguments.length > i)
        {
            if (arguments[i] instanceof Integer)
            {
                arguments[i] = Integer.valueOf(factor * ((Integer)arguments[i]).intValue());
            }
            else if (arguments[i] instanceof Number)
            {
                arguments[i] = Double.valueOf(factor * ((Number)arguments[i]).doubleValue());
            }
        }
    }

    /**
     * A non-array value, null included, is wrapped alone and never scaled. An array is copied
     * first, so the caller's array is untouched: {"x", 2, 1.5} becomes {"x", 2000, 1500.0}.
     */
    public static Object[] toArgArray(Object _arguments)
    {
        final Object[] arguments;
        if (!(_arguments instanceof Object[]))
        {
            arguments = new Object[]
            { _arguments };
        }
        else
        {
            Object[] original = (Object[]) _arguments;
            arguments = new Object[original.length];
            for (int i=0;i<arguments.length;i++) 
            {
                arguments[i] = original[i];
            }

            // scales the second and third arguments by 1000
            scaleNumberAt(arguments, 1, 1_000);
            scaleNumberAt(arguments, 2, 1_000);
        }
        return arguments;
    }
}
