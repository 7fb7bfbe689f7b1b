/*
 * Creates dynamic proxies for an interface and forwards each call by reflection to a delegate
 * object. Before each call it looks the method up again through the delegate's own class loader,
 * so the interface and the delegate may come from different loaders. wrapHandler builds the
 * handler from an instance, newProxy joins it to an interface type, and unwrapHandler gets the
 * instance back.
 */
package app.proxy;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * Tool class.
 *
 */
public class ProxyUtils {

    /**
     * Holds one delegate for its whole life and resolves every call against it.
     */
    private static class DelegatingHandler implements InvocationHandler {
        private final Object delegate;

        public DelegatingHandler(@NonNull Object delegate) {
            this.delegate = delegate;
        }

        @NonNull
        public Object getDelegate() {
            return delegate;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            final ClassLoader classLoader = delegate.getClass().getClassLoader();

            try {
                // The lookup runs again on every call, since nothing is cached.
                Method actual = resolveMethod(method, classLoader);
                return actual.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Rethrows the delegate's own exception so callers see it rather than the
                // reflective wrapper.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                // Lookup failures, such as a class or method missing from the delegate's loader,
                // become an unchecked exception.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }

    /**
     * Loads and initializes the class of the same name through the given loader, then asks only
     * that class for a method with the same name and parameter types; inherited methods are not
     * searched.
     */
    public static Method resolveMethod(Method method, ClassLoader loader)
            throws ClassNotFoundException, NoSuchMethodException {

        Class<?> declaringClass = Class.forName(
                method.getDeclaringClass().getName(),
                true,
                loader
        );

        Class<?>[] paramTypes = method.getParameterTypes();

        return declaringClass.getDeclaredMethod(
                method.getName(),
                paramTypes
        );
    }

    @Nullable
    public static <T> T newProxy(@NonNull Class<T> clazz, @Nullable InvocationHandler handler) {
        // A null handler yields a null proxy instead of an exception.
        if (handler == null) return null;

        // The proxy is defined in this class's loader and implements only clazz, which must be an
        // interface visible from that loader.
        return clazz.cast(Proxy.newProxyInstance(
                ProxyUtils.class.getClassLoader(),
                new Class<?>[]{clazz},
                handler
        ));
    }

    public static boolean containsWithDevSuffix(Collection<String> collection, String value) {
        // For value "sync", this is true if "sync" is present, or on eng/userdebug builds also if
        // "sync:dev" is.
        return collection.contains(value) || (isDebugBuild() && collection.contains(value + ":dev"));
    }



    @Nullable 
    public static InvocationHandler wrapHandler(@Nullable Object instance) {
        if (instance == null) return null;
        return new DelegatingHandler(instance);
    }

    @Nullable
    public static Object unwrapHandler(@Nullable InvocationHandler handler) {
        if (handler == null) return null;
        // The cast only holds for handlers made by wrapHandler; any other handler throws
        // ClassCastException.
        return ((DelegatingHandler) handler).getDelegate();
    }

    private static boolean isDebugBuild() {
        String type = Build.TYPE;
        return "eng".equals(type) || "userdebug".equals(type);
    }
}
