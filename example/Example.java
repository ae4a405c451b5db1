/*
 * Registers a provider for RC2 parameters and three X25519 one-pass services, then runs each job
 * in turn: TripleDES block encryption and decryption with a three-part and a two-part key, an RC2
 * parameter round trip through its encoding, a one-pass encryption and decryption, and a one-pass
 * key agreement checked from both sides. The helpers secret, decode and xor are shared by the
 * three X25519 SPIs. Encryption and key agreement both take their bytes as SHA-256 of an X25519
 * secret, cut to the wanted length. The provider must be added before any getInstance call that
 * names it or relies on it, and the same recipient key pair serves jobs 3 to 5.
 */
import de.velmevik.common.kdf.KeyDerivation;
import de.velmevik.common.onepass.OnePassCipher;
import de.velmevik.common.onepass.OnePassCipherSpi;
import de.velmevik.common.onepass.OnePassKeyAgreementInit;
import de.velmevik.common.onepass.OnePassKeyAgreementInitSpi;
import de.velmevik.common.onepass.OnePassKeyAgreementResponde;
import de.velmevik.common.onepass.OnePassKeyAgreementRespondeSpi;
import de.velmevik.core.desede.DESedeBlockCipher;
import de.velmevik.core.desede.DESedeKey;
import de.velmevik.core.rc2.RC2Parameters;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs each job of the library once. A provider of its own maps RC2 parameters to the library's
 * RC2Parameters and offers "X25519", a small one-pass algorithm built on the JDK's X25519
 * key agreement: the sender's ephemeral public key, then the text XORed with SHA-256 of the secret.
 */
public class Example {

    /**
     * Lower-case hex with no delimiters, used both to parse the fixed keys and IV and to print
     * every result.
     */
    private static final HexFormat HEX = HexFormat.of();

    /** SHA-256 of the X25519 secret of the two keys, cut to length bytes. */
    static byte[] secret(Key privateKey, Key publicKey, int length) {
        // Both parties reach the same 32-byte digest because X25519 gives one secret for (a
        // private, B public) and (b private, A public); Arrays.copyOf then keeps the first length
        // bytes, so length 16 keeps bytes 0 to 15 of the digest.
        try {
            KeyAgreement ka = KeyAgreement.getInstance("X25519");
            ka.init(privateKey);
            ka.doPhase(publicKey, true);
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(ka.generateSecret()),
                    length);
        } catch (GeneralSecurityException e) {
            // Any failure, such as an unknown algorithm or a key of the wrong type, surfaces
            // unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rebuilds an X25519 public key from its X.509 encoding, the form getEncoded returns in
     * encrypt and in job 5.
     */
    static PublicKey decode(byte[] encoded) throws InvalidKeyException {
        try {
            return KeyFactory.getInstance("X25519").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            // Every failure, a missing algorithm included, becomes InvalidKeyException, the one
            // checked type the byte[] overload of the responder declares.
            throw new InvalidKeyException(e);
        }
    }

    /**
     * XORs data from index from to its end with pad, which must hold at least data.length - from
     * bytes; for 65 bytes of data and from 44, the result is 21 bytes and uses pad[0] to pad[20].
     * With from 0 the whole array is XORed.
     */
    static byte[] xor(byte[] data, int from, byte[] pad) {
        byte[] out = new byte[data.length - from];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (data[from + i] ^ pad[i]);
        }
        return out;
    }

    /** One-pass cipher: a public key encrypts, a private key decrypts; texts up to 32 bytes. */
    public static class X25519Cipher extends OnePassCipherSpi {
        /**
         * Copy of the first n input bytes given to init: the plain text for encryption, or the
         * ephemeral key plus cipher text for decryption.
         */
        private byte[] data;
        /**
         * The recipient's public key for encryption or its private key for decryption, depending
         * on which init overload was called.
         */
        private Key key;

        /**
         * Every init overload ends here; parameters, random source and the extra byte arrays are
         * ignored, and a later init replaces both fields.
         */
        private void set(byte[] data, int length, Key key) {
            this.data = Arrays.copyOf(data, length);
            this.key = key;
        }

        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, PrivateKey k) {
            set(q, n, k);
        }

        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, PrivateKey k,
                byte[] s) {
            set(q, n, k);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, PublicKey k) {
            set(d, n, k);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, PublicKey k,
                byte[] s) {
            set(d, n, k);
        }

        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, SecureRandom r,
                PrivateKey k) {
            set(q, n, k);
        }

        protected void engineInit(byte[] q, int n, AlgorithmParameterSpec p, SecureRandom r,
                PrivateKey k, byte[] s, byte[] e) {
            set(q, n, k);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, SecureRandom r,
                PublicKey k) {
            set(d, n, k);
        }

        protected void engineInit(byte[] d, int n, AlgorithmParameterSpec p, SecureRandom r,
                PublicKey k, byte[] s, byte[] e) {
            set(d, n, k);
        }

        /**
         * A fresh ephemeral key pair per call makes each cipher text different; the output is the
         * 44-byte encoded ephemeral public key followed by the text XORed with the digest, so a
         * 21-byte text gives 65 bytes.
         */
        protected byte[] engineEncrypt() {
            try {
                KeyPair eph = KeyPairGenerator.getInstance("X25519").generateKeyPair();
                byte[] q = eph.getPublic().getEncoded();
                // The pad is asked for at the text's length, so the XOR covers the text exactly.
                byte[] c = xor(data, 0, secret(eph.getPrivate(), key, data.length));
                byte[] out = Arrays.copyOf(q, q.length + c.length);
                System.arraycopy(c, 0, out, q.length, c.length);
                return out;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reverses encryption: splits the input at byte 44, rebuilds the sender's ephemeral key
         * and agrees it with the private key from init, which yields the same pad as
         * secret(ephemeral private, recipient public).
         */
        protected byte[] engineDecrypt() {
            try {
                // The JDK encoding is a 12-byte X.509 header plus the 32-byte key; the 65-byte
                // message of job 3 gives n = 21.
                int n = data.length - 44; // an encoded X25519 public key takes 44 bytes
                PublicKey q = decode(Arrays.copyOf(data, 44));
                return xor(data, 44, secret(key, q, n));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One-pass key agreement, initiator: an ephemeral key pair agreed with the responder's key. */
    public static class X25519Init extends OnePassKeyAgreementInitSpi {
        /**
         * Created anew by each init; getEphemeralPublicKey and generateSecret need init first, or
         * this is null.
         */
        private KeyPair ephemeral;
        /**
         * Number of secret bytes requested at init, passed on to secret.
         */
        private int length;

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("X25519");
                // The parameters and random source go to the generator, so p must suit X25519, as
                // NamedParameterSpec.X25519 in main does.
                g.initialize(p, r);
                ephemeral = g.generateKeyPair();
                length = n;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The extra bytes and the key derivation are ignored; the result depends only on p, r and
         * n.
         */
        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s) {
            engineInit(p, r, n);
        }

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s,
                KeyDerivation kdf) {
            engineInit(p, r, n);
        }

        protected PublicKey engineGetEphemeralPublicKey() {
            return ephemeral.getPublic();
        }

        /**
         * Agrees the ephemeral private key with the responder's static public key; the responder
         * gets the same bytes from its private key and getEphemeralPublicKey.
         */
        protected byte[] engineGenerateSecret(PublicKey responderPublicKey) {
            return secret(ephemeral.getPrivate(), responderPublicKey, length);
        }
    }

    /** One-pass key agreement, responder: its static key agreed with the initiator's ephemeral key. */
    public static class X25519Responde extends OnePassKeyAgreementRespondeSpi {
        /**
         * The only state; the responder's key arrives with each generateSecret call, so one
         * instance can answer many initiators.
         */
        private int length;

        /**
         * Parameters and random source are not used, which is why main may pass null as the random
         * source.
         */
        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n) {
            length = n;
        }

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s) {
            length = n;
        }

        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r, int n, byte[] s,
                KeyDerivation kdf) {
            length = n;
        }

        protected byte[] engineGenerateSecret(PublicKey initiatorKey, PrivateKey privateKey) {
            return secret(privateKey, initiatorKey, length);
        }

        /**
         * Takes the X.509 bytes of the initiator's key, as in job 5, and gives the same secret as
         * the key-object overload.
         */
        protected byte[] engineGenerateSecret(byte[] encodedKey, PrivateKey privateKey)
                throws InvalidKeyException {
            return engineGenerateSecret(decode(encodedKey), privateKey);
        }
    }

    public static void main(String[] args) throws Exception {
        // Anonymous Provider subclass whose instance initializer registers four services, each
        // mapping a type.algorithm key to a class name that is instantiated by name; the SPI
        // classes are public and static so that this works.
        Provider provider = new Provider("Example", "1.0", "RC2 parameters and X25519 one-pass") {
            {
                put("AlgorithmParameters.RC2", RC2Parameters.class.getName());
                put("OnePassCipher.X25519", X25519Cipher.class.getName());
                put("OnePassKeyAgreementInit.X25519", X25519Init.class.getName());
                put("OnePassKeyAgreementResponde.X25519", X25519Responde.class.getName());
            }
        };
        // addProvider appends at the end of the preference order, so lookups without a provider
        // name get these services only where no earlier provider offers them.
        Security.addProvider(provider);

        // Job 1: TripleDES, a 3-key and a 2-key key, two blocks each
        byte[] k3 = HEX.parseHex("0123456789abcdef23456789abcdef01456789abcdef0123");
        // The third 8-byte part equals the first, a two-key key; k3 has three distinct parts.
        byte[] k2 = HEX.parseHex("0123456789abcdef23456789abcdef010123456789abcdef");
        // 16 ASCII bytes, two 8-byte DES blocks, enciphered at offsets 0 and 8.
        byte[] plain = "TripleDES block!".getBytes(StandardCharsets.US_ASCII);
        for (byte[] k : new byte[][] { k3, k2 }) {
            DESedeBlockCipher cipher = new DESedeBlockCipher();
            // Encryption takes a SecretKeySpec and decryption a DESedeKey of the same bytes, so
            // both key types pass through one cipher object.
            cipher.initEncrypt(new SecretKeySpec(k, "DESede"));
            byte[] enc = new byte[16];
            cipher.singleBlockEncrypt(plain, 0, enc, 0);
            cipher.singleBlockEncrypt(plain, 8, enc, 8);
            // Re-initializing the same object switches it to decryption.
            cipher.initDecrypt(new DESedeKey(k));
            byte[] dec = new byte[16];
            cipher.singleBlockDecrypt(enc, 0, dec, 0);
            cipher.singleBlockDecrypt(enc, 8, dec, 8);
            System.out.println("DESede key " + HEX.formatHex(k));
            System.out.println("  encrypt: " + HEX.formatHex(enc));
            System.out.println("  decrypt: " + new String(dec, StandardCharsets.US_ASCII));
            System.out.println("  key size: " + cipher.getKeySize(new DESedeKey(k)));
        }
        // A key of three equal 8-byte parts, printed for comparison with the sizes of k3 and k2.
        System.out.println("DESede key size, three equal parts: "
                + new DESedeBlockCipher().getKeySize(new DESedeKey(HEX.parseHex(
                        "0123456789abcdef0123456789abcdef0123456789abcdef"))));

        // Job 2: RC2 parameters through AlgorithmParameters
        byte[] iv = HEX.parseHex("0011223344556677");
        for (int bits : new int[] { 40, 128, 32 }) {
            // The provider is named, so the library's RC2Parameters is used rather than RC2
            // parameters of another provider.
            AlgorithmParameters params = AlgorithmParameters.getInstance("RC2", "Example");
            params.init(new RC2ParameterSpec(bits, iv));
            AlgorithmParameters back = AlgorithmParameters.getInstance("RC2", "Example");
            // Decoding into a second instance shows that the encoding alone carries both the
            // effective key bits and the IV.
            back.init(params.getEncoded());
            RC2ParameterSpec spec = back.getParameterSpec(RC2ParameterSpec.class);
            System.out.println("RC2 " + bits + " bits, IV " + HEX.formatHex(iv));
            System.out.println("  encoded: " + HEX.formatHex(params.getEncoded()));
            System.out.println("  read back: " + spec.getEffectiveKeyBits() + " bits, IV "
                    + HEX.formatHex(spec.getIV()));
            // Printed through the toString of the decoded instance.
            System.out.println("  printed: " + back);
        }

        // Job 3: one-pass cipher
        KeyPair recipient = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        // 21 bytes, within the 32-byte digest.
        byte[] text = "a short one-pass text".getBytes(StandardCharsets.UTF_8);
        // No provider named: the first installed provider offering OnePassCipher.X25519 is taken,
        // while the receiver asks for Example explicitly.
        OnePassCipher sender = OnePassCipher.getInstance("X25519");
        // null parameters are accepted because X25519Cipher ignores them; a public key selects
        // encryption.
        sender.init(text, text.length, null, recipient.getPublic());
        byte[] sent = sender.encrypt();
        OnePassCipher receiver = OnePassCipher.getInstance("X25519", "Example");
        // The whole 65-byte message and the private key select decryption.
        receiver.init(sent, sent.length, null, recipient.getPrivate());
        System.out.println("One-pass cipher encrypt: " + HEX.formatHex(sent));
        System.out.println("One-pass cipher decrypt: "
                + new String(receiver.decrypt(), StandardCharsets.UTF_8));

        // Jobs 4 and 5: one-pass key agreement
        OnePassKeyAgreementInit initiator = OnePassKeyAgreementInit.getInstance("X25519");
        // Asks for 16 secret bytes; the ephemeral key pair is generated here.
        initiator.init(NamedParameterSpec.X25519, new SecureRandom(), 16);
        byte[] initSecret = initiator.generateSecret(recipient.getPublic());
        OnePassKeyAgreementResponde responder =
                OnePassKeyAgreementResponde.getInstance("X25519", "Example");
        // null random source: the responder ignores it and keeps only the length, which must match
        // the initiator's 16.
        responder.init(NamedParameterSpec.X25519, null, 16);
        // Both overloads match the initiator's bytes because each side's X25519 secret is the same
        // and is hashed and cut to 16 bytes alike.
        byte[] respSecret = responder.generateSecret(initiator.getEphemeralPublicKey(),
                recipient.getPrivate());
        byte[] respSecret2 = responder.generateSecret(
                initiator.getEphemeralPublicKey().getEncoded(), recipient.getPrivate());
        System.out.println("Initiator secret: " + HEX.formatHex(initSecret));
        System.out.println("Responder secret: " + HEX.formatHex(respSecret));
        System.out.println("Responder secret from the encoded key: " + HEX.formatHex(respSecret2));
        System.out.println("Secrets equal: "
                + (Arrays.equals(initSecret, respSecret) && Arrays.equals(initSecret, respSecret2)));
    }
}
