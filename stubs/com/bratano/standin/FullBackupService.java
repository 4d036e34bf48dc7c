// Stand-in for the ROM's hidden "backup" service (IBackupManager) with its non-interactive full
// backup and restore. A backup writes the named package's data of the given domains ("r" root,
// "f" files, "db" databases, "sp" shared_prefs, "c" cache, "ef" external files) to the descriptor
// as a zip whose entries are named apps/PACKAGE/DOMAIN/PATH; a restore reads such a stream back
// into each package's directories. Both then call the observer, ending with the ROM-only
// onEndBackupWithResult / onEndRestoreWithResult. The work runs on the caller's thread; the
// descriptor stays open for its owner. The file patterns and the kill flag are not used here.
package com.bratano.standin;

import android.app.ActivityThread;
import android.app.backup.IBackupManager;
import android.app.backup.IFullBackupRestoreObserver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class FullBackupService implements RomServices.FullBackup {
    private static final List<String> DOMAINS = Arrays.asList("f", "db", "sp", "c");
    private static final List<String> DIRS = Arrays.asList("files", "databases", "shared_prefs", "cache");
    private static final List<String> NOT_ROOT = Arrays.asList("files", "databases", "shared_prefs", "cache", "code_cache", "no_backup", "lib");

    /** The result the next backups and restores report (0 = done). */
    public volatile int result;
    /**
     * Set by the host when a new run starts: package data dirs are then the new run's, so a backup
     * or restore that an earlier run's app still has under way ends with an error and touches none.
     */
    public volatile boolean off;
    /** Set by a test: the next backup or restore throws, as when the service dies during the call. */
    public volatile boolean dies;

    /** The "backup" service. */
    public IBackupManager asInterface() {
        return RomServices.proxy(IBackupManager.class, this, null);
    }

    @Override
    public void fullBackupNoninteractive(ParcelFileDescriptor fd, String[] domains, String filePatterns, String packageName,
            boolean killAfterBackup, boolean includeShared, IFullBackupRestoreObserver observer) throws RemoteException {
        if (dies) {
            dies = false;
            throw new RemoteException("backup service died");
        }
        observer.onStartBackup();
        int status = result;
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fd.getFileDescriptor()));
            observer.onBackupPackage(packageName);
            for (String domain : domains) {
                File dir = off ? null : domainDir(packageName, domain);
                if (dir != null) {
                    write(zip, dir, "apps/" + packageName + "/" + domain + "/", domain.equals("r"));
                }
            }
            zip.finish();
            zip.flush();
        } catch (IOException e) {
            status = -1;
        }
        observer.onEndBackup();
        end(observer, "onEndBackupWithResult", off ? -1 : status);
    }

    @Override
    public void fullRestoreNoninteractive(ParcelFileDescriptor fd, boolean allApps, IFullBackupRestoreObserver observer) throws RemoteException {
        if (dies) {
            dies = false;
            throw new RemoteException("backup service died");
        }
        observer.onStartRestore();
        int status = result;
        try {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(fd.getFileDescriptor()));
            String last = null;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String[] parts = entry.getName().split("/", 4);
                File dir = parts.length == 4 && !off ? domainDir(parts[1], parts[2]) : null;
                if (dir == null || parts[3].contains("..")) {
                    continue;
                }
                if (!parts[1].equals(last)) {
                    observer.onRestorePackage(parts[1]);
                    last = parts[1];
                }
                File file = new File(dir, parts[3]);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            status = -1;
        }
        observer.onEndRestore();
        end(observer, "onEndRestoreWithResult", off ? -1 : status);
    }

    private static void end(IFullBackupRestoreObserver observer, String callback, int status) throws RemoteException {
        try {
            Method method = observer.getClass().getMethod(callback, int.class);
            method.setAccessible(true);
            method.invoke(observer, status);
        } catch (ReflectiveOperationException e) {
            throw new RemoteException(callback + ": " + e);
        }
    }

    private static File domainDir(String packageName, String domain) {
        Context context = ActivityThread.currentApplication();
        if (domain.equals("ef")) {
            return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/files");
        }
        File data;
        try {
            data = new File(context.getPackageManager().getApplicationInfo(packageName, 0).dataDir);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            data = new File(context.getDataDir().getParentFile(), packageName);
        }
        int i = DOMAINS.indexOf(domain);
        return domain.equals("r") ? data : i < 0 ? null : new File(data, DIRS.get(i));
    }

    private static void write(ZipOutputStream zip, File dir, String prefix, boolean root) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (!root || !NOT_ROOT.contains(file.getName())) {
                    write(zip, file, prefix + file.getName() + "/", false);
                }
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
