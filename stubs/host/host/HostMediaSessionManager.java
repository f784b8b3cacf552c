// The host's media session service: Robolectric has no system server, so a session's controller reaches
// nothing. Here each session's controller hands its transport calls straight to the session's callback.
package host;

import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

@Implements(value = MediaSessionManager.class, isInAndroidSdk = false)
public class HostMediaSessionManager extends ShadowMediaSessionManager {

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        ISessionController controller = proxy(ISessionController.class, (self, method, args) -> {
            Method target = findCallback(method.getName().replaceFirst("^send", ""));
            if (target == null) {
                // Controller calls with no matching callback never reach the session; they get a
                // fixed answer from defaultValue instead.
                return defaultValue(method.getReturnType());
            }
            Object[] callArgs = new Object[args.length + 2];
            callArgs[0] = args[0];
            // The caller's pid and uid are always this process's own, whereas the real session
            // service passes the calling controller's.
            callArgs[1] = Process.myPid();
            callArgs[2] = Process.myUid();
            System.arraycopy(args, 1, callArgs, 3, args.length - 1);
            return target.invoke(callback, callArgs);
        });
        return proxy(ISession.class, (self, method, args) ->
                method.getName().equals("getController") ? controller : defaultValue(method.getReturnType()));
    }

    private static Method findCallback(String name) {
        String wanted = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : ISessionCallback.class.getMethods()) {
            if (method.getName().equals(wanted)) {
                return method;
            }
        }
        return null;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == String.class) {
            return RuntimeEnvironment.getApplication().getPackageName();
        } else if (type == android.os.IBinder.class) {
            return new Binder();
        } else if (type.isPrimitive() && type != void.class) {
            return type == long.class ? (Object) 0L : (Object) 0;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
