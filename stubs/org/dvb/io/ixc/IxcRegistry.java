// Stand-in for the BD-J platform's org.dvb.io.ixc.IxcRegistry, written from the project's calls.
// Objects are bound under "/<dvb.org.id>/<dvb.app.id>/<name>" of the binding xlet's context.
// lookup hands out a proxy over the bound object's Remote interfaces whose calls copy every
// non-Remote argument and return value through serialization, as inter-xlet communication does;
// Remote ones pass as they are. Exceptions thrown by the target are rethrown as they are.
package org.dvb.io.ixc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.tv.xlet.XletContext;

/**
 * Unlike the platform's registry, this stub offers no rebind, list or unbindAll, and keeps each
 * binding in one static map until unbind is called rather than dropping it when the binding xlet
 * is destroyed.
 */
public class IxcRegistry {
    private static final Map<String, Remote> BOUND = new HashMap<String, Remote>();

    private IxcRegistry() {
    }

    public static void bind(XletContext ctx, String name, Remote obj) throws AlreadyBoundException {
        String path = pathOf(ctx, name);
        synchronized (BOUND) {
            if (BOUND.containsKey(path)) {
                throw new AlreadyBoundException(path);
            }
            BOUND.put(path, obj);
        }
    }

    public static void unbind(XletContext ctx, String name) throws NotBoundException {
        String path = pathOf(ctx, name);
        synchronized (BOUND) {
            if (BOUND.remove(path) == null) {
                throw new NotBoundException(path);
            }
        }
    }

    public static Remote lookup(XletContext ctx, String path) throws NotBoundException, RemoteException {
        Remote obj;
        synchronized (BOUND) {
            obj = BOUND.get(path);
        }
        if (obj == null) {
            throw new NotBoundException(path);
        }
        Set<Class<?>> remotes = new LinkedHashSet<Class<?>>();
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            addRemoteInterfaces(c, remotes);
        }
        return (Remote) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
                remotes.toArray(new Class<?>[0]), new Copying(obj));
    }

    private static void addRemoteInterfaces(Class<?> c, Set<Class<?>> remotes) {
        for (Class<?> i : c.getInterfaces()) {
            if (Remote.class.isAssignableFrom(i) && i != Remote.class) {
                remotes.add(i);
            }
            addRemoteInterfaces(i, remotes);
        }
    }

    private static String pathOf(XletContext ctx, String name) {
        return "/" + ctx.getXletProperty("dvb.org.id") + "/" + ctx.getXletProperty("dvb.app.id") + "/" + name;
    }

    private static Object copy(Object o) throws RemoteException {
        if (o == null || o instanceof Remote) {
            return o;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException e) {
            throw new RemoteException("cannot copy " + o.getClass().getName(), e);
        } catch (ClassNotFoundException e) {
            throw new RemoteException("cannot copy " + o.getClass().getName(), e);
        }
    }

    private static class Copying implements InvocationHandler {
        private final Object target;

        Copying(Object target) {
            this.target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if (method.getName().equals("equals")) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                return method.invoke(target, args);
            }
            Object[] copied = null;
            if (args != null) {
                copied = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    copied[i] = copy(args[i]);
                }
            }
            Object result;
            try {
                result = method.invoke(target, copied);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return method.getReturnType() == void.class ? null : copy(result);
        }
    }
}
