/*
 * Builds dynamic proxies for an interface, including proxies that stand in for a component that
 * cannot serve calls. Every call to such a proxy logs the method name, the reason and the current
 * stack trace. It then returns zero, false or null to match the method's return type.
 */
package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ProxyFactory {

    public static final String NOT_INITIALIZED_MESSAGE = "The SDK must be initiated before calling this method.";

    /**
     * c must be an interface, since Proxy only implements interfaces, and the proxy is defined in
     * c's class loader. The unchecked cast holds because the proxy implements exactly c.
     */
    public static <T> T createProxy(Class<T> c, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(
                c.getClassLoader(),
                new Class[]{c},
                handler);
    }

    /**
     * Example: on the returned proxy an int method yields 0 and a String method yields null, each
     * after an error log.
     */
    public static <T> T createFailingProxy(Class<T> c, final String tag, final String reason) {
        return createProxy(c, createFailingHandler(tag, reason));
    }

    public static InvocationHandler createFailingHandler(final String tag, final String reason) {
        return new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Proxy also routes equals, hashCode and toString here, so on a failing proxy they
                // return false, 0 and null.
                Log.e(tag, "Method call failed for method: " + method.getName() + ". Reason: " + reason +
                        " - Stacktrace: " + Arrays.toString(Thread.currentThread().getStackTrace()));

                // A primitive return type must get a boxed value of that exact type, because
                // returning null for it makes the proxy throw NullPointerException. Only void and
                // object types fall to null. Class.toString gives bare names only for primitives,
                // so "int" never matches a class.
                Object result;
                switch (method.getReturnType().toString()) {
                    case "boolean":
                        result = false;
                        break;
                    case "short":
                        result = (short) 0;
                        break;
                    case "byte":
                        result = (byte) 0;
                        break;
                    case "long":
                        result = 0L;
                        break;
                    case "int":
                        result = 0;
                        break;
                    case "float":
                        result = 0F;
                        break;
                    case "double":
                        result = 0D;
                        break;
                    case "char":
                        result = '\0';
                        break;
                    default:
                        result = null;
                        break;
                }
                return result;
            }
        };

    }

}
