// Stand-in for the binder delegates behind Google Play services' client classes (play-services-maps,
// play-services-location): the stand-ins below answer a delegate interface through a dynamic proxy.
package playservices;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Answers the calls made on a delegate interface. Object's own methods go by identity, and a call the
 * stand-in leaves unanswered (null) returns the zero value of its type.
 */
interface Delegate extends java.lang.reflect.InvocationHandler {

    Object answer(Object proxy, Method method, Object[] args) throws Exception;

    @Override
    default Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? (Object) (proxy == args[0])
                    : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : toString();
        }
        Object answer = answer(proxy, method, args);
        Class<?> type = method.getReturnType();
        return answer != null || !type.isPrimitive() || type == void.class ? answer : Array.get(Array.newInstance(type, 1), 0);
    }

    static <T> T proxy(Class<T> type, Delegate delegate) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, delegate));
    }
}
