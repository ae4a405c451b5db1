/*
 * Encrypts and decrypts single 8-byte blocks with Triple DES, using a 24-byte key split into three
 * DES keys applied in encrypt-decrypt-encrypt order. An init method checks the key type and calls
 * keySchedule, which expands each 8-byte part into sixteen round subkey pairs stored in the
 * instance field keys. The block methods only read that array, so an init must come before any
 * block call, and a later init replaces the key. Each block call packs the bytes into a long,
 * applies the initial permutation once, runs three DES round passes, applies the final permutation
 * once and unpacks the result. Both directions share one key schedule; decryption walks the
 * subkeys backwards.
 */
package de.velmevik.core.desede;

import de.velmevik.common.cipher.BlockCipher;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

/**
 * The TripleDES block cipher, according to <a
 * href="http://csrc.nist.gov/publications/fips/fips46-3/fips46-3.pdf">
 * Federal Information Processing Standards Publication 46-3, Data Encryption
 * Standard (DES)</a> and <a
 * href="http://csrc.nist.gov/publications/fips/fips81/fips81.htm"> Federal
 * Information Processing Standards Publication 81, DES Modes of Operation</a>.
 */
public class DESedeBlockCipher implements BlockCipher {

    /**
     * the block size of this algorithm
     */
    private static final int blocksize = 8;

    /**
     * the subkeys
     */
    private int[][] keys = new int[3][2 * 16];

    /**
     * the constant DES S-boxes, with the appropriate P permutation wired in
     */
    private static final int S[];

    static {
        // TODO: secure the integrity of this array
        S = new int[] {
                8421888, 0, 32768, 8421890, 8421378, 33282, 2, 32768,
                512, 8421888, 8421890, 512, 8389122, 8421378, 8388608, 2,
                514, 8389120, 8389120, 33280, 33280, 8421376, 8421376, 8389122,
                32770, 8388610, 8388610, 32770, 0, 514, 33282, 8388608,
                32768, 8421890, 2, 8421376, 8421888, 8388608, 8388608, 512,
                8421378, 32768, 33280, 8388610, 512, 2, 8389122, 33282,
                8421890, 32770, 8421376, 8389122, 8388610, 514, 33282, 8421888,
                514, 8389120, 8389120, 0, 32770, 33280, 0, 8421378,
                1074282512, 1073758208, 16384, 540688, 524288, 16, 1074266128, 1073758224,
                1073741840, 1074282512, 1074282496, 1073741824, 1073758208, 524288, 16, 1074266128,
                540672, 524304, 1073758224, 0, 1073741824, 16384, 540688, 1074266112,
                524304, 1073741840, 0, 540672, 16400, 1074282496, 1074266112, 16400,
                0, 540688, 1074266128, 524288, 1073758224, 1074266112, 1074282496, 16384,
                1074266112, 1073758208, 16, 1074282512, 540688, 16, 16384, 1073741824,
                16400, 1074282496, 524288, 1073741840, 524304, 1073758224, 1073741840, 524304,
                540672, 0, 1073758208, 16400, 1073741824, 1074266128, 1074282512, 540672,
                260, 67174656, 0, 67174404, 67109120, 0, 65796, 67109120,
                65540, 67108868, 67108868, 65536, 67174660, 65540, 67174400, 260,
                67108864, 4, 67174656, 256, 65792, 67174400, 67174404, 65796,
                67109124, 65792, 65536, 67109124, 4, 67174660, 256, 67108864,
                67174656, 67108864, 65540, 260, 65536, 67174656, 67109120, 0,
                256, 65540, 67174660, 67109120, 67108868, 256, 0, 67174404,
                67109124, 65536, 67108864, 67174660, 4, 65796, 65792, 67108868,
                67174400, 67109124, 260, 67174400, 65796, 4, 67174404, 65792,
                -2143285248, -2147479488, -2147479488, 64, 4198464, -2143289280, -2143289344, -2147479552,
                0, 4198400, 4198400, -2143285184, -2147483584, 0, 4194368, -2143289344,
                Integer.MIN_VALUE, 4096, 4194304, -2143285248, 64, 4194304, -2147479552, 4160,
                -2143289280, Integer.MIN_VALUE, 4160, 4194368, 4096, 4198464, -2143285184, -2147483584,
                4194368, -2143289344, 4198400, -2143285184, -2147483584, 0, 0, 4198400,
                4160, 4194368, -2143289280, Integer.MIN_VALUE, -2143285248, -2147479488, -2147479488, 64,
                -2143285184, -2147483584, Integer.MIN_VALUE, 4096, -2143289344, -2147479552, 4198464, -2143289280,
                -2147479552, 4160, 4194304, -2143285248, 64, 4194304, 4096, 4198464,
                128, 17039488, 17039360, 553648256, 262144, 128, 536870912, 17039360,
                537133184, 262144, 16777344, 537133184, 553648256, 553910272, 262272, 536870912,
                16777216, 537133056, 537133056, 0, 536871040, 553910400, 553910400, 16777344,
                553910272, 536871040, 0, 553648128, 17039488, 16777216, 553648128, 262272,
                262144, 553648256, 128, 16777216, 536870912, 17039360, 553648256, 537133184,
                16777344, 536870912, 553910272, 17039488, 537133184, 128, 16777216, 553910272,
                553910400, 262272, 553648128, 553910400, 17039360, 0, 537133056, 553648128,
                262272, 16777344, 536871040, 262144, 0, 537133056, 17039488, 536871040,
                268435464, 270532608, 8192, 270540808, 270532608, 8, 270540808, 2097152,
                268443648, 2105352, 2097152, 268435464, 2097160, 268443648, 268435456, 8200,
                0, 2097160, 268443656, 8192, 2105344, 268443656, 8, 270532616,
                270532616, 0, 2105352, 270540800, 8200, 2105344, 270540800, 268435456,
                268443648, 8, 270532616, 2105344, 270540808, 2097152, 8200, 268435464,
                2097152, 268443648, 268435456, 8200, 268435464, 270540808, 2105344, 270532608,
                2105352, 270540800, 0, 270532616, 8, 8192, 270532608, 2105352,
                8192, 2097160, 268443656, 0, 270540800, 268435456, 2097160, 268443656,
                1048576, 34603009, 33555457, 0, 1024, 33555457, 1049601, 34604032,
                34604033, 1048576, 0, 33554433, 1, 33554432, 34603009, 1025,
                33555456, 1049601, 1048577, 33555456, 33554433, 34603008, 34604032, 1048577,
                34603008, 1024, 1025, 34604033, 1049600, 1, 33554432, 1049600,
                33554432, 1049600, 1048576, 33555457, 33555457, 34603009, 34603009, 1,
                1048577, 33554432, 33555456, 1048576, 34604032, 1025, 1049601, 34604032,
                1025, 33554433, 34604033, 34603008, 1049600, 0, 1, 34604033,
                0, 1049601, 34603008, 1024, 33554433, 33555456, 1024, 1048577,
                134219808, 2048, 131072, 134350880, 134217728, 134219808, 32, 134217728,
                131104, 134348800, 134350880, 133120, 134350848, 133152, 2048, 32,
                134348800, 134217760, 134219776, 2080, 133120, 131104, 134348832, 134350848,
                2080, 0, 0, 134348832, 134217760, 134219776, 133152, 131072,
                133152, 131072, 134350848, 2048, 32, 134348832, 2048, 133152,
                134219776, 32, 134217760, 134348800, 134348832, 134217728, 131072, 134219808,
                0, 134350880, 131104, 134217760, 134348800, 134219776, 134219808, 0,
                134350880, 133120, 133120, 2080, 2080, 131104, 134217728, 134350848 };
    }

    /**
     * Decrypt one block in ECB mode.
     * 
     * @param keyNumber
     *            the number of the key; either 0, 1, or 2
     * @param in
     *            the sixty-four bit block to be deciphered
     * @return the sixty-four bit deciphered block
     */
    private long decryptDES(int keyNumber, long in) {
        // The caller has already applied the initial permutation; the high 32 bits become L and
        // the low 32 bits become R.
        int L = (int) (in >>> 32);
        int R = (int) in;

        // Rounds run from 15 down to 0, so the subkey pairs from keySchedule are used in reverse
        // order. This is the only difference from encryptDES, and it undoes encryptDES with the
        // same key number because each round is a Feistel step that XORs into one half only.
        for (int i = 15; i > -1; i--) {
            // Feistel step: the old right half becomes the new left half, and the old left half,
            // kept in save, is XORed with the round function of the old right half at the end of
            // the round.
            int save = L;
            L = R;

            // Expands R into 48 bits split across two 24-bit words of four 6-bit groups each. left
            // puts bit 0 of R into bit 23 and bits 31 to 15 into bits 22 to 0, with neighbouring
            // groups sharing edge bits. left stays below 2^24, so left >>> 18 is in 0..63.
            int left = ((R & 0x00000001) << 23) | ((R & 0xf8000000) >>> 9)
                    | ((R & 0x1f800000) >>> 11) | ((R & 0x01f80000) >>> 13)
                    | ((R & 0x001f8000) >>> 15);

            // right fills the other four groups from bits 16 down to 0 of R, with bit 31 of R
            // wrapped into bit 0, so it also stays within 24 bits.
            int right = ((R & 0x0001f800) << 7) | ((R & 0x00001f80) << 5)
                    | ((R & 0x000001f8) << 3) | ((R & 0x0000001f) << 1)
                    | ((R & 0x80000000) >>> 31);

            // Round i uses the subkey pair at indices 2i and 2i+1. Every subkey word has only bits
            // 0 to 23 set, so the XOR keeps each word within 24 bits and the S lookups below in
            // range.
            left ^= keys[keyNumber][i << 1];
            right ^= keys[keyNumber][(i << 1) + 1];

            // Each 6-bit group indexes its own 64-entry box in S at offset 64 times the group
            // number, 0 to 448, so indices run from 0 to 511. ORing the eight lookups gives the
            // 32-bit round-function output. Example: if the fifth group, (right >>> 18), equals 5,
            // the lookup reads S[5 + 256] = S[261].
            int c = S[(left >>> 18)] | S[((left >>> 12) & 0x3f) + 64]
                    | S[((left >>> 6) & 0x3f) + 128]
                    | S[((left) & 0x3f) + 192] | S[(right >>> 18) + 256]
                    | S[((right >>> 12) & 0x3f) + 320]
                    | S[((right >>> 6) & 0x3f) + 384]
                    | S[((right) & 0x3f) + 448];

            // This XOR is the only place the data changes. Because L was already set to the old R,
            // the halves swap every round.
            R = save ^ c;
        }
        // Returns the halves swapped, R high and L low, which undoes the swap of the sixteenth
        // round. The low half is shifted up and back with >>> to zero-extend it: with L = -1,
        // (long) L is all ones, and the shifts leave 0x00000000FFFFFFFF, so the high half from R
        // is not overwritten with ones.
        return ((long) R << 32) | (((long) L << 32) >>> 32);
    }

    /**
     * Encrypt one block in ECB mode.
     * 
     * @param keyNumber
     *            the number of the key; either 0, 1, or 2
     * @param in
     *            the sixty-four bit block to be enciphered
     * @return the sixty-four bit enciphered block
     */
    private long encryptDES(int keyNumber, long in) {
        int L = (int) (in >>> 32);
        int R = (int) in;

        // Rounds run from 0 to 15, taking subkey pairs in the order keySchedule generated them.
        // decryptDES repeats this body with the loop reversed, so any change to the round body
        // must be made in both methods.
        for (int i = 0; i < 16; i++) {
            int save = L;
            L = R;

            int left = ((R & 0x00000001) << 23) | ((R & 0xf8000000) >>> 9)
                    | ((R & 0x1f800000) >>> 11) | ((R & 0x01f80000) >>> 13)
                    | ((R & 0x001f8000) >>> 15);

            int right = ((R & 0x0001f800) << 7) | ((R & 0x00001f80) << 5)
                    | ((R & 0x000001f8) << 3) | ((R & 0x0000001f) << 1)
                    | ((R & 0x80000000) >>> 31);

            left ^= keys[keyNumber][i << 1];
            right ^= keys[keyNumber][(i << 1) + 1];

            int c = S[(left >>> 18)] | S[((left >>> 12) & 0x3f) + 64]
                    | S[((left >>> 6) & 0x3f) + 128]
                    | S[((left) & 0x3f) + 192] | S[(right >>> 18) + 256]
                    | S[((right >>> 12) & 0x3f) + 320]
                    | S[((right >>> 6) & 0x3f) + 384]
                    | S[((right) & 0x3f) + 448];

            R = save ^ c;
        }
        // Emits the last R in the high word and the last L in the low word, the same zero-extended
        // packing as decryptDES.
        return ((long) R << 32) | (((long) L << 32) >>> 32);
    }

    /**
     * Perform the final permutation on a 64-bit (permuted) output of the
     * sixteenth stage.
     * 
     * @param in
     *            64 bits
     * @return The permuted input
     */
    private long finalPermutation(long in) {
        // Each line uses one mask to pick the input bits that move by the same distance and shifts
        // them to their output positions. The permutation is the inverse of initialPermutation, so
        // a bit moved left by n there moves right by n here; bit 6 goes to bit 63 there and comes
        // back here.
        long result = (in & 0x0000000001000004L) << 39;

        result |= (in & 0x0100000400002000L) << 6;

        result |= (in & 0x0000000000010000L) << 45;

        result |= (in & 0x0001000008000020L) << 12;

        result |= (in & 0x000100L) << 51;

        result |= (in & 0x0000010000080000L) << 18;

        result |= (in & 0x01L) << 57;

        result |= (in & 0x0000000100000800L) << 24;

        result |= (in & 0x0000000002000008L) << 30;

        result |= (in & 0x000000020000L) << 36;

        result |= (in & 0x0002000010000040L) << 3;

        result |= (in & 0x00000200L) << 42;

        result |= (in & 0x0000020000100000L) << 9;

        result |= (in & 0x00000002L) << 48;

        result |= (in & 0x0000000200001000L) << 15;

        result |= (in & 0x0000000004000010L) << 21;

        result |= (in & 0x00000000040000L) << 27;

        result |= (in & 0x0000000000000400L) << 33;

        // Bits in this mask keep their position.
        result |= (in & 0x0000040000200000L);

        result |= (in & 0x0200000800004000L) >>> 3;

        result |= (in & 0x0400001000008000L) >>> 12;

        result |= (in & 0x0004000020000080L) >>> 6;

        result |= (in & 0x0800002000000000L) >>> 21;

        result |= (in & 0x0008000040000000L) >>> 15;

        result |= (in & 0x0000080000400000L) >>> 9;

        result |= (in & 0x1000004000000000L) >>> 30;

        result |= (in & 0x0010000080000000L) >>> 24;

        result |= (in & 0x0000100000800000L) >>> 18;

        result |= (in & 0x2000008000000000L) >>> 39;

        result |= (in & 0x0020000000000000L) >>> 33;

        result |= (in & 0x0000200000000000L) >>> 27;

        result |= (in & 0x4000000000000000L) >>> 48;

        result |= (in & 0x0040000000000000L) >>> 42;

        result |= (in & 0x0000400000000000L) >>> 36;

        // >>> is needed for bit 63, because >> would copy the sign bit into the vacated high bits.
        // Example: with only bit 63 set, >>> 57 yields 64, bit 6 alone.
        result |= (in & 0x8000000000000000L) >>> 57;

        result |= (in & 0x0080000000000000L) >>> 51;

        result |= (in & 0x0000800000000000L) >>> 45;

        return result;
    }

    /**
     * Returns the block size of the TripleDES block cipher, that is, 8 (bytes).
     * 
     * @return int It returns 8, the length of the TripleDES block, 8 bytes.
     */
    public int getBlockSize() {
        // The value is in bytes. Both single-block methods read and write exactly this many bytes
        // at the given offsets.
        return blocksize;
    }

    /**
     * Returns the key size in bits or throws an exception if the key is not of
     * the right type.
     * 
     * @param key
     *            the key
     * @throws InvalidKeyException
     *             if the key is not a DESede key
     * @return 112 if the three key parts are not all equal, 56 otherwise
     */
    public int getKeySize(java.security.Key key) throws InvalidKeyException {
        // Accepts any SecretKeySpec, whatever algorithm name it carries, as well as DESedeKey. The
        // encoded form must hold at least 24 bytes, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        if (key instanceof DESedeKey || key instanceof SecretKeySpec) {
            byte[] keyBytes = key.getEncoded();
            boolean tripleDES = false;
            // Compares byte i of the first 8-byte part with the second, and the second with the
            // third. If both match at all eight positions, all three parts are equal. Example:
            // parts A, B, A differ between the first and second part at some i, so the result is
            // 112; three distinct parts also give 112.
            for (int i = 0; i < 8; i++) {
                if (keyBytes[i] != keyBytes[i + 8]
                        || keyBytes[i + 8] != keyBytes[i + 16]) {
                    tripleDES = true;
                    break;
                }
            }
            // When all three parts are equal, encrypt-decrypt-encrypt with one key reduces to
            // single DES, so the effective size is 56 bits.
            return tripleDES ? 112 : 56;
        } else {
            throw new InvalidKeyException("not a DESede Key");
        }
    }

    /**
     * Initializes the TripleDES block cipher for decryption with a given secret
     * key.
     * 
     * @param key
     *            <code>SecretKey</code><br> The <tt>key</tt> element is the
     *            key of the TripleDES algorithm.
     * @throws InvalidKeyException
     *             If an invalid key is specified for the algorithm.
     */
    public void initDecrypt(javax.crypto.SecretKey key)
            throws InvalidKeyException {
        // Builds the same subkeys as initEncrypt. The direction is chosen only by which
        // single-block method is called afterwards, since decryptDES reads the schedule backwards.
        if (key instanceof DESedeKey || key instanceof SecretKeySpec) {
            // keySchedule reads 24 bytes from the encoded key. A shorter key fails there with
            // ArrayIndexOutOfBoundsException rather than InvalidKeyException.
            keySchedule(key.getEncoded());
        } else {
            throw new InvalidKeyException("not a DESede Key");
        }
    }

    /**
     * Initializes the TripleDES block cipher for decryption with a given secret
     * key.
     * 
     * @param key
     *            <code>SecretKey</code><br> The <tt>key</tt> element is the
     *            key of the TripleDES algorithm.
     * @param params
     *            an <code>AlgorithmParameterSpec</code> object (ignored)
     * @throws InvalidKeyException
     *             If an invalid key is specified for the algorithm.
     */
    public void initDecrypt(javax.crypto.SecretKey key,
            java.security.spec.AlgorithmParameterSpec params)
            throws InvalidKeyException {
        initDecrypt(key);
    }

    /**
     * Initializes the TripleDES block cipher for encryption with a given secret
     * key.
     * 
     * @param key
     *            <code>SecretKey</code><br> The <tt>key</tt> element is the
     *            key of the TripleDES algorithm.
     * @throws InvalidKeyException
     *             If an invalid key is specified for the algorithm.
     */
    public void initEncrypt(javax.crypto.SecretKey key)
            throws InvalidKeyException {
        // The check and schedule are identical to initDecrypt, so an instance initialized for
        // either direction can run both single-block methods.
        if (key instanceof DESedeKey || key instanceof SecretKeySpec) {
            keySchedule(key.getEncoded());
        } else {
            throw new InvalidKeyException("not a DESede Key");
        }
    }

    /**
     * Initializes the TripleDES block cipher for encryption with a given secret
     * key.
     * 
     * @param key
     *            <code>SecretKey</code><br> The <tt>key</tt> element is the
     *            key of the TripleDES algorithm.
     * @param params
     *            an <code>AlgorithmParameterSpec</code> object (ignored)
     * @throws InvalidKeyException
     *             If an invalid key is specified for the algorithm.
     */
    public void initEncrypt(javax.crypto.SecretKey key,
            java.security.spec.AlgorithmParameterSpec params)
            throws InvalidKeyException {
        initEncrypt(key);
    }

    /**
     * Perform the initial permutation on the 64-bit input.
     * 
     * @param in
     *            64 bits
     * @return The permuted input
     */
    private long initialPermutation(long in) {
        // Bits that move the same distance share a mask. Lines are grouped by shift: left shifts
        // of 57 down to 3 in steps of 9, then 51 down to 6, then 45 down to 0, then right shifts.
        // Example: bit 6, mask 0x40, moves to bit 63.
        long result = (in & 0x0000000000000040L) << 57;

        result |= (in & 0x0000000000004000L) << 48;
        result |= (in & 0x0000000000400001L) << 39;
        result |= (in & 0x0000000040000100L) << 30;
        result |= (in & 0x0000004000010000L) << 21;
        result |= (in & 0x0000400001000008L) << 12;
        result |= (in & 0x0040000100000800L) << 3;

        result |= (in & 0x0000000000000010L) << 51;
        result |= (in & 0x0000000000001000L) << 42;
        result |= (in & 0x0000000000100000L) << 33;
        result |= (in & 0x0000000010000080L) << 24;
        result |= (in & 0x0000001000008000L) << 15;
        result |= (in & 0x0000100000800002L) << 6;

        result |= (in & 0x0000000000000004L) << 45;
        result |= (in & 0x0000000000000400L) << 36;
        result |= (in & 0x0000000000040000L) << 27;
        result |= (in & 0x0000000004000020L) << 18;
        result |= (in & 0x0000000400002000L) << 9;
        result |= (in & 0x0000040000200000L);

        // Right shifts use >>>, so bit 63, moved down 39 by the mask 0x8000020000000000 below,
        // lands without sign-extended ones above it.
        result |= (in & 0x4000010000080000L) >>> 6;
        result |= (in & 0x0010000080000200L) >>> 3;
        result |= (in & 0x1000008000020000L) >>> 12;
        result |= (in & 0x0004000020000000L) >>> 9;
        result |= (in & 0x0400002000000000L) >>> 18;
        result |= (in & 0x0001000008000000L) >>> 15;
        result |= (in & 0x0100000800000000L) >>> 24;
        result |= (in & 0x0000800002000000L) >>> 21;
        result |= (in & 0x0080000200000000L) >>> 30;
        result |= (in & 0x8000020000000000L) >>> 39;
        result |= (in & 0x0000200000000000L) >>> 27;
        result |= (in & 0x0020000000000000L) >>> 36;
        result |= (in & 0x2000000000000000L) >>> 45;
        result |= (in & 0x0000080000000000L) >>> 33;
        result |= (in & 0x0008000000000000L) >>> 42;
        result |= (in & 0x0800000000000000L) >>> 51;
        result |= (in & 0x0002000000000000L) >>> 48;
        result |= (in & 0x0200000000000000L) >>> 57;

        return result;
    }

    /**
     * Generate the subkeys of all three DES keys from the key.
     * 
     * @param key
     *            the 24-byte TripleDES key
     */
    public void keySchedule(byte[] key) {
        // Each pass takes one 8-byte part of the key: part 0 fills keys[0], which
        // singleBlockEncrypt uses first, part 1 fills keys[1] and part 2 fills keys[2]. Bytes past
        // index 23 are never read, fewer than 24 bytes throws ArrayIndexOutOfBoundsException, and
        // each call overwrites all earlier subkeys.
        for (int keyNumber = 0; keyNumber < 3; keyNumber++) {
            int[] deskey = new int[2];
            // Packs the part big-endian into two ints. Masking with 0xff stops a negative byte
            // from spreading ones, and + acts as OR because the bytes do not overlap. Example:
            // bytes 0x80 0x01 0x02 0x03 give 0x80010203.
            deskey[0] = (((key[keyNumber * 8]) & 0x00ff) << 24)
                    + (((key[keyNumber * 8 + 1]) & 0x00ff) << 16)
                    + (((key[keyNumber * 8 + 2]) & 0x00ff) << 8)
                    + ((key[keyNumber * 8 + 3]) & 0x00ff);
            deskey[1] = (((key[keyNumber * 8 + 4]) & 0x00ff) << 24)
                    + (((key[keyNumber * 8 + 5]) & 0x00ff) << 16)
                    + (((key[keyNumber * 8 + 6]) & 0x00ff) << 8)
                    + ((key[keyNumber * 8 + 7]) & 0x00ff);

            // Gathers 28 key bits into c at bits 4 to 31, leaving bits 0 to 3 zero. Together with
            // d this selects 56 of the 64 bits. No mask here or in d touches the lowest bit of any
            // byte, so those eight bits never affect the subkeys.
            int c = ((deskey[1] & 0x00000080) << 24)
                    | ((deskey[1] & 0x00008000) << 15)
                    | ((deskey[1] & 0x00800000) << 6)
                    | ((deskey[1] & 0x80000000) >>> 3)
                    | ((deskey[0] & 0x00000080) << 20)
                    | ((deskey[0] & 0x00008000) << 11)
                    | ((deskey[0] & 0x00800000) << 2)
                    | ((deskey[0] & 0x80000000) >>> 7)
                    | ((deskey[1] & 0x00000040) << 17)
                    | ((deskey[1] & 0x00004000) << 8)
                    | ((deskey[1] & 0x00400000) >>> 1)
                    | ((deskey[1] & 0x40000000) >>> 10)
                    | ((deskey[0] & 0x00000040) << 13)
                    | ((deskey[0] & 0x00004000) << 4)
                    | ((deskey[0] & 0x00400000) >>> 5)
                    | ((deskey[0] & 0x40000000) >>> 14)
                    | ((deskey[1] & 0x00000020) << 10)
                    | ((deskey[1] & 0x00002000) << 1)
                    | ((deskey[1] & 0x00200000) >>> 8)
                    | ((deskey[1] & 0x20000000) >>> 17)
                    | ((deskey[0] & 0x00000020) << 6)
                    | ((deskey[0] & 0x00002000) >>> 3)
                    | ((deskey[0] & 0x00200000) >>> 12)
                    | ((deskey[0] & 0x20000000) >>> 21)
                    | ((deskey[1] & 0x00000010) << 3)
                    | ((deskey[1] & 0x00001000) >>> 6)
                    | ((deskey[1] & 0x00100000) >>> 15)
                    | ((deskey[1] & 0x10000000) >>> 24);

            // Gathers the other 28 bits into d in the same layout, bits 4 to 31.
            int d = ((deskey[1] & 0x00000002) << 30)
                    | ((deskey[1] & 0x00000204) << 21)
                    | ((deskey[1] & 0x00020408) << 12)
                    | ((deskey[1] & 0x02040800) << 3)
                    | ((deskey[0] & 0x00000002) << 26)
                    | ((deskey[0] & 0x00000204) << 17)
                    | ((deskey[0] & 0x00020408) << 8)
                    | ((deskey[0] & 0x02040800) >>> 1)
                    | ((deskey[1] & 0x04080000) >>> 6)
                    | ((deskey[0] & 0x04080000) >>> 10)
                    | ((deskey[1] & 0x08000000) >>> 15)
                    | ((deskey[0] & 0x08000000) >>> 19)
                    | ((deskey[0] & 0x00000010) << 3)
                    | ((deskey[0] & 0x00001000) >>> 6)
                    | ((deskey[0] & 0x00100000) >>> 15)
                    | ((deskey[0] & 0x10000000) >>> 24);

            // this loop calculates the round keys
            int j = 0;
            // l and r are the even and odd slots of round j. The update runs ++j first, so when j
            // becomes 3, l is 6 and r is 7, matching the j tested next.
            for (int r = 1, l = 0; j < 16; l = (++j) << 1, r = l + 1) {
                // Rounds 0, 1, 8 and 15 rotate each half by one bit and the other twelve rounds by
                // two, 4 + 24 = 28 positions in total. After round 15, c and d are back to their
                // starting values.
                switch (j) {
                case 0: // fall through
                case 1: // fall through
                case 8: // fall through
                case 15:
                    // One-bit rotate of the 28-bit field in bits 4 to 31: shift left, clear bits 0
                    // to 4, then move the old bit 31 into bit 4 with >>> 27. Bit 4 can be cleared
                    // because the shift only brought the always-zero bit 3 into it.
                    c = (((c << 1) & ~0x0000001F) | ((c & 0x80000000) >>> 27));
                    d = (((d << 1) & ~0x0000001F) | ((d & 0x80000000) >>> 27));
                    break;
                default:
                    // Two-bit rotate: bits 0 to 5 are cleared, then the old bits 31 and 30 land in
                    // bits 5 and 4 through >>> 26.
                    c = (((c << 2) & ~0x0000003F) | ((c & 0xC0000000) >>> 26));
                    d = (((d << 2) & ~0x0000003F) | ((d & 0xC0000000) >>> 26));
                    break;
                }
                // Selects 24 of the 28 bits of c into bits 0 to 23 of the even slot, the subkey
                // half XORed with left in the round functions.
                keys[keyNumber][l] = ((c & 0x00040000) << 5);
                keys[keyNumber][l] |= ((c & 0x00008000) << 7);
                keys[keyNumber][l] |= (c & 0x00200000);
                keys[keyNumber][l] |= ((c & 0x00000110) << 12);
                keys[keyNumber][l] |= ((c & 0xa4000000) >>> 12);
                keys[keyNumber][l] |= ((c & 0x08000000) >>> 9);
                keys[keyNumber][l] |= ((c & 0x00020020) >>> 2);
                keys[keyNumber][l] |= ((c & 0x00000a00) << 2);
                keys[keyNumber][l] |= ((c & 0x00401000) >>> 10);
                keys[keyNumber][l] |= ((c & 0x00002000) >>> 3);
                keys[keyNumber][l] |= ((c & 0x00110000) >>> 11);
                keys[keyNumber][l] |= ((c & 0x10000000) >>> 20);
                keys[keyNumber][l] |= ((c & 0x00000040) << 1);
                keys[keyNumber][l] |= ((c & 0x01080000) >>> 18);
                keys[keyNumber][l] |= ((c & 0x02000000) >>> 21);
                keys[keyNumber][l] |= ((c & 0x40000000) >>> 30);

                // Likewise selects 24 bits of d into the odd slot, which is matched with right.
                // Keeping both words below 2^24 keeps the S indices within each box.
                keys[keyNumber][r] = ((d & 0x00080010) << 4);
                keys[keyNumber][r] |= ((d & 0x00000100) << 14);
                keys[keyNumber][r] |= ((d & 0x20000000) >>> 8);
                keys[keyNumber][r] |= ((d & 0x00800000) >>> 3);
                keys[keyNumber][r] |= ((d & 0x00002200) << 6);
                keys[keyNumber][r] |= ((d & 0x00000020) << 13);
                keys[keyNumber][r] |= ((d & 0x40000000) >>> 13);
                keys[keyNumber][r] |= ((d & 0x00100000) >>> 4);
                keys[keyNumber][r] |= ((d & 0x00008880) >>> 1);
                keys[keyNumber][r] |= ((d & 0x08040000) >>> 14);
                keys[keyNumber][r] |= (d & 0x00001000);
                keys[keyNumber][r] |= ((d & 0x00010000) >>> 5);
                keys[keyNumber][r] |= ((d & 0x00200000) >>> 12);
                keys[keyNumber][r] |= ((d & 0x04000000) >>> 19);
                keys[keyNumber][r] |= ((d & 0x00004000) >>> 9);
                keys[keyNumber][r] |= ((d & 0x00000400) >>> 7);
                keys[keyNumber][r] |= ((d & 0x01000000) >>> 22);
                keys[keyNumber][r] |= ((d & 0x80000000) >>> 30);
                keys[keyNumber][r] |= ((d & 0x10000000) >>> 28);
            }
        }
    }

    /**
     * Decrypt one block using TripleDES: decrypt with the third key, encrypt
     * with the second key and decrypt with the first key.
     */
    public void singleBlockDecrypt(byte[] in, int inoffset, byte[] out,
            int outoffset) {

        // Reads in[inoffset] through in[inoffset + 7] as a big-endian long. Casting to long before
        // masking keeps a byte such as 0xFF as 255 rather than -1. Both arrays need 8 bytes from
        // their offsets. in and out may be the same array, because all input is read before any
        // output is written.
        long block = (((long) in[inoffset] & 0x00ff) << 56)
                + (((long) in[inoffset + 1] & 0x00ff) << 48)
                + (((long) in[inoffset + 2] & 0x00ff) << 40)
                + (((long) in[inoffset + 3] & 0x00ff) << 32)
                + (((long) in[inoffset + 4] & 0x00ff) << 24)
                + (((long) in[inoffset + 5] & 0x00ff) << 16)
                + (((long) in[inoffset + 6] & 0x00ff) << 8)
                + ((long) in[inoffset + 7] & 0x00ff);

        // The initial permutation is applied once here and the final one once after the third
        // pass. Between passes they would cancel, since each is the other's inverse, so the DES
        // methods leave them out.
        block = initialPermutation(block);

        // Undoes singleBlockEncrypt in reverse: reverse key 2's encryption, reverse key 1's
        // decryption with encryptDES, then reverse key 0's encryption. Changing this order breaks
        // round trips with singleBlockEncrypt.
        block = decryptDES(2, block);
        block = encryptDES(1, block);
        block = decryptDES(0, block);

        block = finalPermutation(block);

        // Writes the block big-endian. Each cast keeps only the low 8 bits, so sign extension from
        // >> does not matter.
        out[outoffset] = (byte) (block >> 56);
        out[outoffset + 1] = (byte) (block >> 48);
        out[outoffset + 2] = (byte) (block >> 40);
        out[outoffset + 3] = (byte) (block >> 32);
        out[outoffset + 4] = (byte) (block >> 24);
        out[outoffset + 5] = (byte) (block >> 16);
        out[outoffset + 6] = (byte) (block >> 8);
        out[outoffset + 7] = (byte) (block);
    }

    /**
     * Encrypt one block using TripleDES: encrypt with the first key, decrypt
     * with the second key and encrypt with the third key.
     */
    public void singleBlockEncrypt(byte[] in, int inoffset, byte[] out,
            int outoffset) {

        long block = (((long) in[inoffset] & 0x00ff) << 56)
                + (((long) in[inoffset + 1] & 0x00ff) << 48)
                + (((long) in[inoffset + 2] & 0x00ff) << 40)
                + (((long) in[inoffset + 3] & 0x00ff) << 32)
                + (((long) in[inoffset + 4] & 0x00ff) << 24)
                + (((long) in[inoffset + 5] & 0x00ff) << 16)
                + (((long) in[inoffset + 6] & 0x00ff) << 8)
                + ((long) in[inoffset + 7] & 0x00ff);

        block = initialPermutation(block);

        // Encrypt-decrypt-encrypt with keys 0, 1 and 2. When all three key parts are equal, the
        // first two passes cancel and the result equals single DES with that key, the case
        // getKeySize reports as 56.
        block = encryptDES(0, block);
        block = decryptDES(1, block);
        block = encryptDES(2, block);

        block = finalPermutation(block);

        // Same big-endian unpacking as singleBlockDecrypt, so ciphertext bytes follow the order of
        // the packed long.
        out[outoffset] = (byte) (block >> 56);
        out[outoffset + 1] = (byte) (block >> 48);
        out[outoffset + 2] = (byte) (block >> 40);
        out[outoffset + 3] = (byte) (block >> 32);
        out[outoffset + 4] = (byte) (block >> 24);
        out[outoffset + 5] = (byte) (block >> 16);
        out[outoffset + 6] = (byte) (block >> 8);
        out[outoffset + 7] = (byte) (block);
    }
}
