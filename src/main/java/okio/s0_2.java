/*
 * Offers static entry points that each pass their arguments unchanged to one static method of t0_2
 * or u0_2 and return its result, adding no logic, state or checks of their own. The parameter
 * names show that f1_2 is taken as a sink and h1_2 as a source. File, OutputStream, Socket and
 * Path overloads return f1_2, while File, InputStream, Socket and Path overloads return h1_2. Both
 * sides also have Cipher, MessageDigest and Mac variants.
 */
package okio;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

/**
 * The metadata names okio/t0 and okio/u0, the two classes the methods below delegate to.
 */
@kotlin.Metadata(
        d1 = {"okio/t0", "okio/u0"},
        d2 = {},
        k = 4,
        mv = {1, 6, 0})
public final class s0_2 {
    @annotations.NonNullValue
    public static final f1_2 a(@annotations.NonNullValue File file) throws FileNotFoundException {
        return t0_2.b(file);
    }

    @annotations.NonNullValue
    public static final t_2 b(@annotations.NonNullValue ClassLoader classLoader) {
        return t0_2.c(classLoader);
    }

    @annotations.NonNullValue
    @jvm.MethodName(name = "blackhole")
    public static final f1_2 c() {
        return u0_2.a();
    }

    @annotations.NonNullValue
    public static final k_2 d(@annotations.NonNullValue f1_2 sink) {
        return u0_2.b(sink);
    }

    @annotations.NonNullValue
    public static final l_2 e(@annotations.NonNullValue h1_2 source) {
        return u0_2.c(source);
    }

    @annotations.NonNullValue
    public static final n_2 f(@annotations.NonNullValue f1_2 sink, @annotations.NonNullValue Cipher cipher) {
        return t0_2.d(sink, cipher);
    }

    @annotations.NonNullValue
    public static final o_2 g(@annotations.NonNullValue h1_2 source, @annotations.NonNullValue Cipher cipher) {
        return t0_2.e(source, cipher);
    }

    // h and i return a0_2 for a sink paired with a MessageDigest or a Mac; j and k below return
    // b0_2 for the same pairings on a source.
    @annotations.NonNullValue
    public static final a0_2 h(@annotations.NonNullValue f1_2 sink, @annotations.NonNullValue MessageDigest messageDigest) {
        return t0_2.f(sink, messageDigest);
    }

    @annotations.NonNullValue
    public static final a0_2 i(@annotations.NonNullValue f1_2 sink, @annotations.NonNullValue Mac mac) {
        return t0_2.g(sink, mac);
    }

    @annotations.NonNullValue
    public static final b0_2 j(@annotations.NonNullValue h1_2 source, @annotations.NonNullValue MessageDigest messageDigest) {
        return t0_2.h(source, messageDigest);
    }

    @annotations.NonNullValue
    public static final b0_2 k(@annotations.NonNullValue h1_2 source, @annotations.NonNullValue Mac mac) {
        return t0_2.i(source, mac);
    }

    // Returns whatever boolean t0_2.j gives for the AssertionError.
    public static final boolean l(@annotations.NonNullValue AssertionError assertionError) {
        return t0_2.j(assertionError);
    }

    // Both base and location are forwarded as given, and any IOException from t0_2.k reaches the
    // caller.
    @annotations.NonNullValue
    public static final t_2 m(@annotations.NonNullValue t_2 base, @annotations.NonNullValue x0_2 location) throws IOException {
        return t0_2.k(base, location);
    }

    // n and o both carry Overloads; n is the one-argument form and o adds append, and each
    // forwards to its own t0_2 method rather than n calling o.
    @jvm.Overloads
    @annotations.NonNullValue
    public static final f1_2 n(@annotations.NonNullValue File file) throws FileNotFoundException {
        return t0_2.l(file);
    }

    @jvm.Overloads
    @annotations.NonNullValue
    public static final f1_2 o(@annotations.NonNullValue File file, boolean append) throws FileNotFoundException {
        return t0_2.m(file, append);
    }

    @annotations.NonNullValue
    public static final f1_2 p(@annotations.NonNullValue OutputStream outputStream) {
        return t0_2.n(outputStream);
    }

    @annotations.NonNullValue
    public static final f1_2 q(@annotations.NonNullValue Socket socket) throws IOException {
        return t0_2.o(socket);
    }

    // IgnoreJRERequirement tells Animal Sniffer not to check this method against the configured
    // platform signature, since java.nio.file types are not available on every target runtime.
    @IgnoreJRERequirement
    @annotations.NonNullValue
    public static final f1_2 r(@annotations.NonNullValue Path path, @annotations.NonNullValue OpenOption... options) throws IOException {
        return t0_2.p(path, options);
    }

    // Passes file, append, mask and marker unchanged to t0_2.q; unlike the methods around it, it
    // is neither final nor annotated for nullness.
    public static f1_2 s(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
        return t0_2.q(file, append, mask, marker);
    }

    @annotations.NonNullValue
    public static final h1_2 t(@annotations.NonNullValue File file) throws FileNotFoundException {
        return t0_2.r(file);
    }

    @annotations.NonNullValue
    public static final h1_2 u(@annotations.NonNullValue InputStream inputStream) {
        return t0_2.s(inputStream);
    }

    @annotations.NonNullValue
    public static final h1_2 v(@annotations.NonNullValue Socket socket) throws IOException {
        return t0_2.t(socket);
    }

    @IgnoreJRERequirement
    @annotations.NonNullValue
    public static final h1_2 w(@annotations.NonNullValue Path path, @annotations.NonNullValue OpenOption... options) throws IOException {
        return t0_2.u(path, options);
    }

    // Hands closeable and block straight to u0_2.d and returns its result, with R inferred from
    // the block's return type; closeable carries no non-null annotation, unlike block.
    public static final <T extends Closeable, R> R x(T closeable, @annotations.NonNullValue functions.UnaryFunction<? super T, ? extends R> block) {
        return u0_2.d(closeable, block);
    }
}
