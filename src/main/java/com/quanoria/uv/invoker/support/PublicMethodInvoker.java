package com.quanoria.uv.invoker.support;

import com.quanoria.uv.annotation.PrivateMethod;
import com.quanoria.uv.invoker.IMethodInvoker;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Uses reflection to collect and call public methods.
 * Methods marked with {@link PrivateMethod} are ignored.
 */

public final class PublicMethodInvoker implements IMethodInvoker {
    private final Executor executor;
    /**
     * Keyed by name only. Overloads collapse to the last one returned by getMethods, whose order
     * is unspecified.
     */
    private final Map<String, BoundMethod> boundMethods;

    /**
     * Creates new method invoker that use reflection to collect methods.
     *
     * @param boundClass
     *            the class where to collect methods
     */
    public PublicMethodInvoker(final Class boundClass) {
        this(null, boundClass);
    }

    /**
     * Creates new method invoker that use reflection to collect methods
     * and (if used) runs invocations in specified executor.
     *
     * @param executor
     *            executor
     * @param boundClass
     *            the class where to collect methods
     */
    public PublicMethodInvoker(final Executor executor, Class boundClass) {
        this.executor = executor;
        this.boundMethods = new HashMap<String, BoundMethod>(16);

        // getMethods also returns inherited public methods, including those of Object, so they can
        // be called by name too unless annotated.
        for (Method m : boundClass.getMethods()) {
            if (m.getAnnotation(PrivateMethod.class) == null) { // don't bind methods marked with @PrivateMethod annotation
                // Allows invoking public methods declared in a non-public class.
                m.setAccessible(true);
                boundMethods.put(m.getName(), new BoundMethod(m));
            }
        }
    }

    @Override
    public void invoke(final Object target, final String methodName,
            final IMethodInvoker.ICallback callback,
            final Object... args) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Methods are bound from boundClass, so a target that is not an instance of it
                // makes Method.invoke throw IllegalArgumentException, which goes to the callback.
                BoundMethod method = boundMethods.get(methodName);
                if (method == null) {
                    String className = target.getClass().getSimpleName();
                    callback.onException(new NoSuchMethodException("Method '"
                            + methodName + "' is not found in the "
                            + className + " class. "
                            + "Please define method '" + methodName
                            + "' in the " + className
                            + " class that accepts parameters "
                            + Arrays.toString(args)));
                }
                else {
                    try {
                        Object result = method.invoke(target, args);
                        if (callback != null) callback.onResult(result);
                    }
                    catch (Exception e) {
                        if (callback != null) callback.onException(e);
                    }
                }
            }
        };
        // With no executor the call runs synchronously on the caller's thread.
        if (executor == null) r.run(); else executor.execute(r);
    }

    final class BoundMethod {
        private final Method m;

        public BoundMethod(Method m) {
            this.m = m;
        }

        public Object invoke(Object target, Object... args) throws Exception {
            // Each array element becomes one parameter. Exceptions thrown by the method arrive
            // wrapped in InvocationTargetException.
            return m.invoke(target, args); // finally invoke the method using reflection
        }
    }
}
