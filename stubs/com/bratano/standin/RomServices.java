// Stand-in for the custom ROM's hidden system services that the app reaches by reflection and
// that Robolectric lacks: the pre-launch check on the "package" service, the full backup/restore
// of the "backup" service, process observers on the activity manager, the keyguard service and
// the "window" service's screenshot. Each service is a Proxy implementing the hidden AIDL
// interface plus the stand-in's ROM-only interface: a call to a method that the stand-in defines
// goes to it, any other call goes to the host's own service (a default value when there is none).
// The host (the launcher and the tests) creates one set per run and registers it.
package com.bratano.standin;

import android.app.IProcessObserver;
import android.app.backup.IFullBackupRestoreObserver;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class RomServices {
    private static volatile RomServices current;

    public final PreLaunchCheckService packages = new PreLaunchCheckService();
    public final FullBackupService backup = new FullBackupService();
    public final ProcessObserverService processObservers = new ProcessObserverService();
    public final KeyguardService keyguard = new KeyguardService();
    public final WindowService window = new WindowService();

    /** The ROM-only methods of the ROM's IPackageManager. */
    public interface PreLaunchCheck {
        void setPreLaunchCheckActivity(ComponentName component);

        void addPreLaunchCheckPackage(String packageName);

        void removePreLaunchCheckPackage(String packageName);

        void clearPreLaunchCheckPackages();
    }

    /** The activity manager's process observer methods. */
    public interface ProcessObservers {
        void registerProcessObserver(IProcessObserver observer);

        void unregisterProcessObserver(IProcessObserver observer);
    }

    /** The ROM-only methods of the ROM's IBackupManager. */
    public interface FullBackup {
        void fullBackupNoninteractive(ParcelFileDescriptor fd, String[] domains, String filePatterns, String packageName,
                boolean killAfterBackup, boolean includeShared, IFullBackupRestoreObserver observer) throws RemoteException;

        void fullRestoreNoninteractive(ParcelFileDescriptor fd, boolean allApps, IFullBackupRestoreObserver observer) throws RemoteException;
    }

    /** The ROM-only methods of the ROM's IWindowManager. */
    public interface Window {
        Bitmap screenshotApplications(IBinder appToken, int displayId, int maxWidth, int maxHeight, boolean force565);

        boolean hasNavigationBar();
    }

    public static RomServices create() {
        current = new RomServices();
        return current;
    }

    /** The set created last, or null. */
    public static RomServices current() {
        return current;
    }

    /** The service as the app sees it: aidl plus the stand-in's ROM-only interfaces. */
    static <T extends IInterface> T proxy(Class<T> aidl, final Object standIn, final Object base) {
        Class<?>[] own = standIn.getClass().getInterfaces();
        Class<?>[] types = new Class<?>[own.length + 1];
        types[0] = aidl;
        System.arraycopy(own, 0, types, 1, own.length);
        return aidl.cast(Proxy.newProxyInstance(RomServices.class.getClassLoader(), types, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "stand-in " + standIn.getClass().getSimpleName();
                    }
                }
                try {
                    Method mine = standIn.getClass().getMethod(method.getName(), method.getParameterTypes());
                    return mine.invoke(standIn, args);
                } catch (NoSuchMethodException notMine) {
                    if (base != null) {
                        return method.invoke(base, args);
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                return defaultValue(method.getReturnType());
            }
        }));
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == void.class || !type.isPrimitive()) {
            return null;
        } else if (type == char.class) {
            return '\0';
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return type == byte.class ? (Object) (byte) 0 : type == short.class ? (Object) (short) 0 : (Object) 0;
    }
}
