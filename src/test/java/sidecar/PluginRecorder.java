/*
 * Stands in for a title as one dynamic proxy that implements both client interfaces and the file
 * transfer handler, so the same object can be passed to any plugin as its client and as its
 * handler. A few queries get fixed answers. Every other call is turned into a string of the method
 * name, its arguments with key events reduced to their key code, and the calling thread's name,
 * and is added to a blocking queue that tests poll.
 */
package sidecar;

import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.client.SidecarClient;
import com.lormevio.bluray.sidecar.client.ThirdPartySidecarClient;

import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A title's client and file transfer handler that records each call as "name args @thread". */
class PluginRecorder implements InvocationHandler {
    /**
     * Thread-safe and unbounded, so plugins can add from any thread while the test polls or waits
     * in next.
     */
    final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();
    final Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {
            SidecarClient.class, ThirdPartySidecarClient.class, FileTransferHandler.class }, this);

    SidecarClient client() {
        return (SidecarClient) proxy;
    }

    ThirdPartySidecarClient thirdParty() {
        return (ThirdPartySidecarClient) proxy;
    }

    FileTransferHandler handler() {
        return (FileTransferHandler) proxy;
    }

    public Object invoke(Object p, Method m, Object[] args) {
        String name = m.getName();
        // Object methods on the proxy are answered here and not recorded, so equals is identity
        // and hashCode is the identity hash.
        if (m.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? Boolean.valueOf(p == args[0])
                    : name.equals("hashCode") ? (Object) Integer.valueOf(System.identityHashCode(p)) : "PluginRecorder";
        }
        // These queries are answered and not recorded: one interactive title, 1, with Enter as its
        // key, plus fixed capabilities and language that reach the service.
        if (name.equals("getInteractiveTitleConfigs")) {
            return new InteractiveTitleConfig[] { new InteractiveTitleConfig(1, new int[] { KeyEvent.VK_ENTER }) };
        }
        if (name.equals("getCapabilities")) {
            return "sidecar";
        }
        if (name.equals("getMenuLanguage")) {
            return "eng";
        }
        // For example, onTransferComplete(3, 100) on the service thread becomes
        // "onTransferComplete 3 100 @App[...]".
        StringBuilder call = new StringBuilder(name);
        for (int i = 0; args != null && i < args.length; i++) {
            call.append(' ').append(args[i] instanceof KeyEvent ? ((KeyEvent) args[i]).getKeyCode() : args[i]);
        }
        calls.add(call.append(" @").append(Thread.currentThread().getName()).toString());
        // Boolean methods get FALSE, because a proxy that returns null for a primitive return type
        // throws NullPointerException; other methods get null.
        return m.getReturnType() == boolean.class ? (Object) Boolean.FALSE : null;
    }

    /** The next recorded call, or null after 10 s. */
    String next() throws InterruptedException {
        return calls.poll(10, TimeUnit.SECONDS);
    }
}
