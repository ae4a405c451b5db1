/*
 * Checks DESedeBlockCipher against the JDK's DESede/ECB/NoPadding cipher for a three-part key and
 * a two-part key whose third part equals the first, then deciphers the result back in place. It
 * also fixes the key sizes reported for several part patterns and expects a key object from the
 * JDK's own DESede factory to be refused, while SecretKeySpec and DESedeKey are accepted.
 */
package de.velmevik.core.desede;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.velmevik.common.cipher.BlockCipher;

import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DESedeBlockCipherTest {

    private static final byte[] K1 = HexFormat.of().parseHex("0123456789abcdef");
    private static final byte[] K2 = HexFormat.of().parseHex("133457799bbcdff1");
    private static final byte[] K3 = HexFormat.of().parseHex("fedcba9876543210");

    /**
     * 16 bytes, two whole blocks, as NoPadding requires.
     */
    private static final byte[] PLAIN = HexFormat.of().parseHex("4e6f77206973207480ff007fc33ca55a");

    /**
     * Joins three 8-byte parts into a 24-byte key; copyOf zero-fills bytes 8 to 23 before the two
     * copies overwrite them.
     */
    private static byte[] key(byte[] a, byte[] b, byte[] c) {
        byte[] k = Arrays.copyOf(a, 24);
        System.arraycopy(b, 0, k, 8, 8);
        System.arraycopy(c, 0, k, 16, 8);
        return k;
    }

    @Test
    void encryptsAsTheJdkAndDecryptsBackForThreeAndTwoKeys() throws Exception {
        for (byte[] k : new byte[][] { key(K1, K2, K3), key(K1, K2, K1) }) {
            Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding");
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            byte[] expected = jdk.doFinal(PLAIN);

            BlockCipher cipher = new DESedeBlockCipher();
            cipher.initEncrypt(new SecretKeySpec(k, "DESede"));
            byte[] out = new byte[PLAIN.length];
            // Steps by the cipher's block size, so two passes at offsets 0 and 8.
            for (int i = 0; i < PLAIN.length; i += cipher.getBlockSize()) {
                cipher.singleBlockEncrypt(PLAIN, i, out, i);
            }
            assertArrayEquals(expected, out);

            BlockCipher decipher = new DESedeBlockCipher();
            decipher.initDecrypt(new DESedeKey(k));
            for (int i = 0; i < out.length; i += 8) {
                // The same array is input and output, so this also requires in-place deciphering
                // to work.
                decipher.singleBlockDecrypt(out, i, out, i);
            }
            assertArrayEquals(PLAIN, out);
        }
    }

    @Test
    void keySizeIs56OnlyWhenAllThreePartsAreEqual() throws Exception {
        BlockCipher cipher = new DESedeBlockCipher();
        assertEquals(112, cipher.getKeySize(new DESedeKey(key(K1, K2, K3))));
        assertEquals(112, cipher.getKeySize(new SecretKeySpec(key(K1, K2, K1), "DESede")));
        // Equal first and second parts still give 112; only three equal parts give 56.
        assertEquals(112, cipher.getKeySize(new DESedeKey(key(K1, K1, K2))));
        assertEquals(56, cipher.getKeySize(new DESedeKey(key(K1, K1, K1))));
    }

    @Test
    void keyOfAnotherTypeIsRefused() throws Exception {
        // A key object made by the JDK factory rather than a SecretKeySpec or DESedeKey; all three
        // calls, including the two-argument init with null parameters, must throw.
        SecretKey other = SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(key(K1, K2, K3)));
        BlockCipher cipher = new DESedeBlockCipher();
        assertThrows(InvalidKeyException.class, () -> cipher.getKeySize(other));
        assertThrows(InvalidKeyException.class, () -> cipher.initEncrypt(other));
        assertThrows(InvalidKeyException.class, () -> cipher.initDecrypt(other, null));
    }
}
