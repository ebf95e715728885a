/*
 * Finds a named native library inside the app's installed APKs. It also acts as a placeholder
 * implementation of several interfaces, whose methods either do nothing, return fixed values or
 * throw. findNativeLibrary and listNativeLibraryNames both walk the paths from getApkPaths, base
 * APK first, and match zip entries of the form lib/<abi>/<name>. The interface methods share no
 * state, and most byte-array operations throw IllegalStateException.
 */
package app.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaDrmException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DummyMediaDrm implements o0.g_2, q1.r_2, b7.d_2, x0.u_2, z0.s {
    /**
     * Closes the argument only if it is non-null and swallows any IOException, so callers in
     * cleanup code need no try block of their own.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns a holder with the open ZipFile and the first matching entry, or null if no APK has
     * lib/<abi>/<libraryName> for any listed ABI. ABIs are tried in array order inside each APK,
     * and APKs in getApkPaths order, so an earlier ABI in an earlier APK wins. On success the
     * ZipFile stays open and goes to the caller inside the result.
     */
    public static l8.k_2 findNativeLibrary(Context context, String[] abis, String libraryName, h6.b0_2 logger) {
        String[] apkPaths = getApkPaths(context);
        int length = apkPaths.length;
        for (int i = 0; i < length; i++) {
            String apkPath = apkPaths[i];
            ZipFile zipFile = null;
            File file = new File(apkPath);
            // Opening is retried up to five times on IOException; if every attempt fails, zipFile
            // stays null and this APK is skipped.
            int attempt = 0;
            while (true) {
                int nextAttempt = attempt + 1;
                if (attempt >= 5) {
                    break;
                }
                try {
                    // Mode 1 is ZipFile.OPEN_READ.
                    zipFile = new ZipFile(file, 1);
                    break;
                } catch (IOException ignored) {
                    attempt = nextAttempt;
                }
            }
            if (zipFile != null) {
                // The full ABI scan over the same open zip is repeated for up to five rounds
                // before this APK is given up.
                int round = 0;
                while (true) {
                    int nextRound = round + 1;
                    if (round >= 5) {
                        break;
                    }
                    int abiCount = abis.length;
                    for (int j = 0; j < abiCount; j++) {
                        Object[] args = new Object[2];
                        String abi = abis[j];
                        // With separator '/', abi "arm64-v8a" and libraryName "libfoo.so", the
                        // entry name is "lib/arm64-v8a/libfoo.so".
                        StringBuilder sb = new StringBuilder("lib");
                        char separator = File.separatorChar;
                        sb.append(separator);
                        sb.append(abi);
                        sb.append(separator);
                        sb.append(libraryName);
                        String entryName = sb.toString();
                        args[0] = entryName;
                        args[1] = apkPath;
                        logger.s("Looking for %s in APK %s...", args);
                        ZipEntry entry = zipFile.getEntry(entryName);
                        if (entry != null) {
                            // The holder gets the zip in field n and the entry in field o, so
                            // returning here skips the close below.
                            l8.k_2 nativeLibraryEntry = new l8.k_2(28, false);
                            nativeLibraryEntry.n = zipFile;
                            nativeLibraryEntry.o = entry;
                            return nativeLibraryEntry;
                        }
                    }
                    round = nextRound;
                }
                // Reached only when no ABI matched in this APK; a failure to close is ignored.
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The base APK path comes first and split paths follow in their ApplicationInfo order; with
     * null or empty splits the result has one entry, and with two splits it has three.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        if (splitSourceDirs == null || splitSourceDirs.length == 0) {
            return new String[]{applicationInfo.sourceDir};
        }
        String[] paths = new String[splitSourceDirs.length + 1];
        paths[0] = applicationInfo.sourceDir;
        System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.length);
        return paths;
    }

    public static String[] listNativeLibraryNames(Context context, String libraryName) {
        char separator = File.separatorChar;
        // Group 1 captures the single path segment between lib and the library name, which is the
        // ABI directory: for "lib/x86/libfoo.so" it captures "x86".
        Pattern compile = Pattern.compile("lib" + separator + "([^\\" + separator + "]*)" + separator + libraryName);
        HashSet hashSet = new HashSet();
        // An APK that cannot be opened is skipped silently, and try-with-resources closes each one
        // that was opened.
        for (String apkPath : getApkPaths(context)) {
            try (ZipFile zipFile = new ZipFile(new File(apkPath), 1)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    Matcher matcher = compile.matcher(entries.nextElement().getName());
                    if (matcher.matches()) {
                        // The set keeps one copy of an ABI that appears in several APKs.
                        hashSet.add(matcher.group(1));
                    }
                }
            } catch (IOException ignored) {
            }
        }
        // The order follows HashSet iteration and is not sorted; the array is empty if no entry
        // matched.
        return (String[]) hashSet.toArray(new String[hashSet.size()]);
    }

    @Override
    public final int l() {
        return 1;
    }

    @Override
    public final void B(q1.d0_2 value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void D(ByteBuffer byteBuffer, s6.g_2 reply) {
        // The reply argument is not used; only the buffer is passed on.
        b7.r_2.b.getClass();
        b7.r_2.c(byteBuffer);
    }

    @Override
    public final q1.k0_2 E(int id, int type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void a(byte[] bytes, byte[] otherBytes) {
        throw new IllegalStateException();
    }

    @Override
    public final Map b(byte[] bytes) {
        throw new IllegalStateException();
    }

    /**
     * Accepted and ignored, unlike the other byte-array methods, which throw.
     */
    @Override
    public final void c(byte[] bytes) {
    }

    /**
     * Each call builds a new z0.r_2 around the given source and listener.
     */
    @Override
    public final m1.p d(z0.o_2 source, z0.l_2 listener) {
        return new z0.r_2(source, listener);
    }

    @Override
    public final byte[] e(byte[] bytes, byte[] otherBytes) {
        throw new IllegalStateException();
    }

    @Override
    public final void f(k2.d_2 listener) {
    }

    @Override
    public final x0.t_2 g() {
        throw new IllegalStateException();
    }

    @Override
    public final void h(byte[] bytes) {
        throw new IllegalStateException();
    }

    @Override
    public final x0.s i(byte[] bytes, List list, int i, HashMap map) {
        throw new IllegalStateException();
    }

    @Override
    public final void j() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final o0.h_2 k() {
        return new q0.a_2();
    }

    @Override
    public final m1.p m() {
        // Same wrapper as d, but with the z0.o_2.l source and no listener.
        return new z0.r_2(z0.o_2.l, null);
    }

    @Override
    public final x0.v_2 n(byte[] bytes) {
        throw new IllegalStateException();
    }

    @Override
    public final boolean p(String str, byte[] bytes) {
        throw new IllegalStateException();
    }

    /**
     * Any attempt to open a session fails here, so callers get a MediaDrmException instead of a
     * session id.
     */
    @Override
    public final byte[] q() throws MediaDrmException {
        throw new MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.");
    }

    /**
     * Nothing to release, since no method of this class acquires a session or resource.
     */
    @Override
    public final void release() {
    }
}
