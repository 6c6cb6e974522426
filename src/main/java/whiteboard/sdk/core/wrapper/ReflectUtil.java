/*
 * Reflection layer through which the wrappers reach the IM SDK. Classes are looked up by name,
 * methods are picked by name and argument count, and enum constants by name. IM callbacks and
 * listeners are proxies that forward to an ImCallback. Each step gives null where a class, method
 * or constant is missing, so every caller must accept null from any call.
 */
package whiteboard.sdk.core.wrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Reflection helpers shared by the wrappers. The IM SDK is reached only through them, so the board
 * SDK builds and runs without it: where a class or method is not there they return null.
 */
public class ReflectUtil {

    /** package of the IM SDK */
    public static final String IM_PACKAGE = "com.tencent.imsdk.";

    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** The public method, or null when the class or the method is not there. */
    public static Method findMethod(String className, String methodName, Class<?>[] paramTypes) {
        Class<?> cls = findClass(className);
        try {
            return cls == null ? null : cls.getMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Object newInstance(String className) {
        Class<?> cls = findClass(className);
        try {
            // Only a public no-argument constructor is used; any exception, including one thrown
            // by the constructor, gives null.
            return cls == null ? null : cls.getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object enumConstant(String className, String name) {
        Class cls = findClass(className);
        try {
            // Enum.valueOf throws IllegalArgumentException for an unknown name, or when the class
            // is not an enum, and both cases give null.
            return cls == null ? null : Enum.valueOf(cls, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Calls target's public method of that name and argument count; null where there is none. */
    public static Object invoke(Object target, String methodName, Object... args) {
        // The target's runtime class is searched, so only its public methods, including inherited
        // ones, can be reached.
        return target == null ? null : call(target.getClass(), target, methodName, args);
    }

    public static Object invokeStatic(String className, String methodName, Object... args) {
        Class<?> cls = findClass(className);
        return cls == null ? null : call(cls, null, methodName, args);
    }

    /**
     * Picks the first public method whose name and parameter count match. When invoke rejects the
     * argument types, the next overload of that count is tried. Any other failure, such as the
     * method itself throwing, prints the stack trace and gives null. No match at all also gives
     * null, the same result a void method returns.
     */
    private static Object call(Class<?> cls, Object target, String methodName, Object[] args) {
        for (Method method : cls.getMethods()) {
            // Matching by count lets primitive parameters work: an Integer argument is unboxed by
            // Method.invoke for an int parameter.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (IllegalArgumentException e) {
                    // an overload with other parameter types: try the next one
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * An implementation of the IM SDK's callback or listener interface that hands its calls to
     * callback; null when the interface is not there.
     */
    public static Object proxy(final String interfaceName, final ImCallback callback) {
        Class<?> type = findClass(interfaceName);
        if (type == null) {
            return null;
        }
        // The interface's own class loader is used, so the proxy's type is the one the IM SDK
        // checks against.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Dispatch is by method name alone, so one handler serves both the callback
                // interface and the message listener.
                switch (method.getName()) {
                    case "onError":
                        // The error code arrives boxed and is cast to Integer before being unboxed
                        // for onError.
                        callback.onError((Integer) args[0], (String) args[1]);
                        return null;
                    case "onSuccess":
                        callback.onSuccess();
                        return null;
                    case "onNewMessages":
                        callback.onMessage((List<Object>) args[0]);
                        return null;
                    case "equals":
                        // Identity equality and the identity hash keep the proxy usable as a
                        // listener handle that can be found again and removed.
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return interfaceName + "@" + callback;
                    default:
                        // Any other interface method is ignored and returns null.
                        return null;
                }
            }
        });
    }
}
