/*
 * Builds a test provider whose one-pass SPIs do no work: each call stores its arguments and
 * answers with a fresh byte array or a preset key, all in static fields shared by every instance.
 * The constructor registers the three SPI classes under Test and under a second name, plus an
 * alias, so lookups by provider order, provider name and alias can be told apart. Since the fields
 * are static, two tests running at once would overwrite each other's records.
 */
package de.velmevik.common.onepass;

import de.velmevik.common.kdf.KeyDerivation;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A test provider whose one-pass SPIs record the arguments of their last call in {@link #last}
 * and answer with {@link #result} or {@link #ephemeral}.
 */
public class OnePassTestProvider extends Provider {

    /**
     * Provider is serializable, so this subclass declares its own serial version.
     */
    private static final long serialVersionUID = 1L;

    /** The arguments of the last SPI call. */
    public static Object[] last;

    /** What the last SPI call that returns bytes returned. */
    public static byte[] result;

    /** What the initiator SPI gives as its ephemeral public key. */
    public static PublicKey ephemeral;

    /**
     * @param name the provider name
     * @param algorithm the algorithm it offers for all three one-pass types, besides "Test"
     */
    public OnePassTestProvider(String name, String algorithm) {
        super(name, "1.0", "one-pass test SPIs");
        // When algorithm is Test, the same three entries are put twice, which changes nothing.
        for (String alg : new String[] { "Test", algorithm }) {
            put("OnePassCipher." + alg, CipherSpi.class.getName());
            put("OnePassKeyAgreementInit." + alg, InitSpi.class.getName());
            put("OnePassKeyAgreementResponde." + alg, RespondeSpi.class.getName());
        }
        // The alias entry maps TestAlias to this provider's Test cipher service.
        put("Alg.Alias.OnePassCipher.TestAlias", "Test");
    }

    /**
     * Stores the arguments and creates a new result array on each call, so an identity check
     * against result tells which call produced a returned array; varargs boxes an int argument as
     * an Integer.
     */
    private static byte[] record(Object... args) {
        last = args;
        return result = new byte[] { 1, 2, 3 };
    }

    /** Records every call. */
    public static class CipherSpi extends OnePassCipherSpi {
        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, PrivateKey k) {
            record(q, n, p, k);
        }

        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, PrivateKey k,
                byte[] s) {
            record(q, n, p, k, s);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, PublicKey k) {
            record(d, n, p, k);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, PublicKey k,
                byte[] s) {
            record(d, n, p, k, s);
        }

        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, SecureRandom r,
                PrivateKey k) {
            record(q, n, p, r, k);
        }

        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, SecureRandom r,
                PrivateKey k, byte[] s, byte[] e) {
            record(q, n, p, r, k, s, e);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, SecureRandom r,
                PublicKey k) {
            record(d, n, p, r, k);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, SecureRandom r,
                PublicKey k, byte[] s, byte[] e) {
            record(d, n, p, r, k, s, e);
        }

        protected byte[] engineDecrypt() {
            return record("decrypt");
        }

        protected byte[] engineEncrypt() {
            return record("encrypt");
        }
    }

    /** Records every call. */
    public static class InitSpi extends OnePassKeyAgreementInitSpi {
        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n) {
            record(p, r, n);
        }

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s) {
            record(p, r, n, s);
        }

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s,
                KeyDerivation kdf) {
            record(p, r, n, s, kdf);
        }

        /**
         * Records the call and returns whatever the test put in ephemeral, null if nothing was
         * set.
         */
        protected PublicKey engineGetEphemeralPublicKey() {
            record("ephemeral");
            return ephemeral;
        }

        protected byte[] engineGenerateSecret(PublicKey k) {
            return record(k);
        }
    }

    /** Records every call. */
    public static class RespondeSpi extends OnePassKeyAgreementRespondeSpi {
        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n) {
            record(p, r, n);
        }

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s) {
            record(p, r, n, s);
        }

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s,
                KeyDerivation kdf) {
            record(p, r, n, s, kdf);
        }

        /**
         * The two generateSecret overloads record a key object or its bytes, so the tests can see
         * which one the facade called.
         */
        protected byte[] engineGenerateSecret(PublicKey k, PrivateKey rk) {
            return record(k, rk);
        }

        protected byte[] engineGenerateSecret(byte[] q, PrivateKey rk) {
            return record(q, rk);
        }
    }
}
