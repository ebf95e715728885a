/*
 * Converts a list of r8.q_2 protocol values into their names and into a length-prefixed byte
 * encoding. It also supplies small interface methods that are no-ops, identity functions or simple
 * factories.
 */
package app.webview;

import java.util.ArrayList;

public final class ProtocolHelper implements q1.h_2, q1.r_2, m1.p, a4.b_2 {
    /**
     * Drops each HTTP_1_0 entry, then maps each remaining value to its m field in input order; an
     * empty list, or one holding only HTTP_1_0, gives an empty result.
     */
    public static ArrayList toProtocolNames(java.util.List protocols) {
        protocols.getClass();
        java.util.ArrayList arrayList = new java.util.ArrayList();
        for (java.lang.Object obj : protocols) {
            if (((r8.q_2) obj) != r8.q_2.HTTP_1_0) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(q7.i_2.x0(arrayList));
        java.util.Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((r8.q_2) it.next()).m);
        }
        return arrayList2;
    }

    /**
     * Each name is written as its length followed by its text, so ["h2", "http/1.1"] becomes 2,
     * "h2", 8, "http/1.1"; the result is buffer.n bytes taken from the buffer.
     */
    public static byte[] encodeStringList(java.util.List protocols) throws java.io.EOFException {
        protocols.getClass();
        e9.g_2 buffer = new e9.g_2();
        java.util.Iterator it2 = toProtocolNames(protocols).iterator();
        while (it2.hasNext()) {
            java.lang.String str = (java.lang.String) it2.next();
            buffer.w(str.length());
            buffer.B(str);
        }
        return buffer.i(buffer.n);
    }

    public static boolean isDalvik() {
        return "Dalvik".equals(java.lang.System.getProperty("java.vm.name"));
    }

    @Override
    public final void B(q1.d0_2 value) {
    }

    @Override
    public final q1.k0_2 E(int id, int type) {
        return new q1.o_2();
    }

    @Override
    public final long c(long j) {
        return j;
    }

    @Override
    public final java.lang.Object get() {
        // Each call creates a new single-thread executor wrapped in f5.p.
        return new f5.p(java.util.concurrent.Executors.newSingleThreadExecutor());
    }

    @Override
    public final void j() {
    }

    @Override
    public final java.lang.Object k(android.net.Uri uri, o0.j_2 inputStream) throws java.io.IOException {
        // Only the first line of the stream is read, and it is passed to m0.h0_2.P.
        return m0.h0_2.P(new java.io.BufferedReader(new java.io.InputStreamReader(inputStream)).readLine());
    }
}
