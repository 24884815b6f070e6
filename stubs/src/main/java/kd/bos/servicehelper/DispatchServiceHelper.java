// Stand-in for the platform's micro-service dispatcher: calls kd.<cloud>.<app>.service.<service> in process.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object[] a = args == null ? new Object[0] : args;
        String cls = "kd." + cloud + "." + app + ".service." + service;
        try {
            Class<?> type = Class.forName(cls);
            for (Method m : type.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == a.length && accepts(m, a)) {
                    return m.invoke(type.newInstance(), a);
                }
            }
            throw new KDBizException("no service method " + cls + "." + method + " with " + a.length + " arguments");
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            throw new IllegalStateException(t);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + cls + "." + method, e);
        }
    }

    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
