/*
 * Calls a public method on a target object by name through reflection and hands the return value
 * or the failure to a callback. Any '|' in the name becomes '_', and then the target's public
 * methods with that exact name are collected. With none, a NoSuchMethodException is reported; with
 * one, it is invoked without type checks; with several, the first whose parameter count and types
 * accept the arguments is used. All the work runs in one Runnable, on the given executor or inline
 * when the executor is null.
 */
package com.quanoria.uv.invoker.support;

import com.quanoria.uv.invoker.IMethodInvoker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class MethodInvoker implements IMethodInvoker {

    /**
     * Used only in the not-found message, appended to the simple class name; the no-argument
     * constructor uses ".client()".
     */
    private final String classSuffix;

    private final Executor executor;

    /**
     * Built once per instance; maps each primitive type to the class a boxed argument must be
     * assignable to during overload matching.
     */
    private final Map<Class, Class> wrapperTypes;

    /**
     * Creates new method invoker with suffix ".client()" in target class names.
     */
    public MethodInvoker() {
        this(null, ".client()");
    }

    /**
     * Creates new method invoker with specified suffix in target class names.
     *
     * @param classSuffix
     *            class suffix
     */
    public MethodInvoker(final String classSuffix) {
        this(null, classSuffix);
    }

    /**
     * Creates new method invoker that (if used) runs invocations in specified
     * executor with specified suffix in target class names.
     *
     * @param executor
     *            executor
     * @param classSuffix
     *            class suffix
     */
    public MethodInvoker(final Executor executor, final String classSuffix) {
        this.classSuffix = classSuffix;
        this.executor = executor;
        this.wrapperTypes = createPrimitiveMap();
    }

    /**
     * Gives the class an argument must be an instance of for a parameter type: int.class yields
     * Number.class, so an Integer or Long argument passes. Non-primitive types come back
     * unchanged.
     */
    private Class resolveWrapper(Class knownClass) {
        Class wrapper = wrapperTypes.get(knownClass);
        if (wrapper != null) return wrapper;
        return knownClass;
    }

    private Map<Class, Class> createPrimitiveMap() {
        Map<Class, Class> map = new HashMap<Class, Class>(32);
        map.put(Boolean.TYPE, Boolean.class);
        map.put(Character.TYPE, Number.class);
        map.put(Byte.TYPE, Number.class);
        map.put(Short.TYPE, Number.class);
        map.put(Integer.TYPE, Number.class);
        map.put(Long.TYPE, Number.class);
        map.put(Float.TYPE, Number.class);
        map.put(Double.TYPE, Number.class);
        return map;
    }

    /**
     * Exact, case-sensitive name match that keeps the array's order; Class.getMethods returns
     * methods in no particular order, and that order decides which of several compatible overloads
     * wins.
     */
    private static List<Method> filterMethodsByName(Method[] methods,
            String methodName) {
        List<Method> filtered = new ArrayList<Method>(methods.length);
        for (Method method : methods) {
            if (methodName.equals(method.getName())) filtered.add(method);
        }
        return filtered;
    }

    @Override
    public void invoke(final Object target, final String requestedName,
            final IMethodInvoker.ICallback callback, final Object... args) {

        // For example "load|file" is looked up as "load_file", while requestedName is kept for the
        // message. A null name throws here, on the caller's thread, before any callback.
        final String methodName = requestedName.indexOf('|') < 0 ? requestedName
                : requestedName.replace('|', '_');

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // getMethods includes inherited public methods; a null target throws inside
                    // the try and is reported through the callback.
                    List<Method> methodsWithName = filterMethodsByName(target
                            .getClass().getMethods(), methodName);
                    Method method;
                    Class[] paramTypes;
                    switch (methodsWithName.size()) {
                    case 0:
                        String className = target.getClass().getSimpleName();
                        throw new NoSuchMethodException("Method '"
                                + requestedName + "' is not found in the "
                                + className + classSuffix + " class. "
                                + "Please define method '" + methodName
                                + "' in the " + className + classSuffix
                                + " class that accepts parameters "
                                + Arrays.toString(args));
                    case 1:
                        // only one method - it is safe
                        // let us call it not caring about the types
                        method = methodsWithName.get(0);
                        paramTypes = method.getParameterTypes();
                        method.setAccessible(true);
                        Object result;
                        // A lone Object[] parameter receives the whole argument array as one
                        // value: args ("a", 1) arrive as a single Object[]{"a", 1} instead of
                        // being spread over two parameters.
                        if (paramTypes.length == 1 // only one parameter
                            && paramTypes[0] == Object[].class) // it's the
                                                                // Object[]
                            result = method.invoke(target, new Object[]{args});
                        else // normal behavior
                            result = method.invoke(target, args);
                        // Method.invoke yields null for a void method, so onResult then receives
                        // null.
                        if (callback != null) callback.onResult(result);
                        break;
                    default:
                        method = null;
                        for (Method m : methodsWithName) {
                            paramTypes = m.getParameterTypes();
                            if (paramTypes.length == args.length) { // possibly, right one
                                boolean match = true;
                                for (int i = 0; i < args.length; i++) {
                                    Object param = args[i];
                                    // A null argument skips the type check for its position.
                                    if (param != null
                                       && !resolveWrapper(paramTypes[i]).isAssignableFrom(param
                                                .getClass())) {
                                        match = false;
                                        break;
                                    }
                                }
                                if (match) {
                                    method = m;
                                    break;
                                }
                            }
                        }
                        if (method == null) {
                            throw new NoSuchMethodException("Method '"
                                    + methodName + "' has different signature "
                                    + "in the " + String.valueOf(target.getClass()));
                        }
                        // Unlike the single-method case, the args are spread over the parameters
                        // with no Object[] wrapping.
                        result = method.invoke(target, args);
                        if (callback != null) callback.onResult(result);
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onException(e);
                }

            }
        };
        // With no executor, the callback has already run by the time invoke returns.
        if (executor == null) r.run(); else executor.execute(r);
    }
}
