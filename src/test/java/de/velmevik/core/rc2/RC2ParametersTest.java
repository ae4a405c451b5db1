/*
 * Checks that RC2Parameters, reached only through AlgorithmParameters and a private provider,
 * encodes RC2ParameterSpec values byte-for-byte like SunJCE and decodes its own output back to an
 * equal spec. It also checks that malformed encodings and out-of-range or wrong-type specs are
 * refused. Each test takes a fresh, uninitialized object from params().
 */
package de.velmevik.core.rc2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.Provider;
import java.security.spec.InvalidParameterSpecException;
import java.util.HexFormat;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import org.junit.jupiter.api.Test;

class RC2ParametersTest {

    private static final byte[] IV = HexFormat.of().parseHex("0102030405060708");

    /**
     * The instance initializer maps AlgorithmParameters.RC2 to RC2Parameters, so getInstance with
     * this provider object creates it by reflection without installing the provider globally.
     */
    private static final Provider PROVIDER = new Provider("RC2Test", "1.0", "RC2 parameters") {
        {
            put("AlgorithmParameters.RC2", RC2Parameters.class.getName());
        }
    };

    private static AlgorithmParameters params() throws Exception {
        return AlgorithmParameters.getInstance("RC2", PROVIDER);
    }

    /**
     * Initializing from bytes uses the default format, so a malformed encoding surfaces here as
     * the IOException that badEncodingsAreRefused expects.
     */
    private static AlgorithmParameters decode(String hex) throws Exception {
        AlgorithmParameters p = params();
        p.init(HexFormat.of().parseHex(hex));
        return p;
    }

    private static void assertReadsBack(RC2ParameterSpec spec, byte[] encoded) throws Exception {
        AlgorithmParameters p = params();
        p.init(encoded);
        // Passes only if RC2Parameters returns a spec whose effective key bits and IV both equal
        // the original, since that is what RC2ParameterSpec.equals compares.
        assertEquals(spec, p.getParameterSpec(RC2ParameterSpec.class));
    }

    @Test
    void encodesAsTheJdkAndReadsBack() throws Exception {
        // 40 bits: two-byte version from the table; 300: two-byte version equal to the key bits;
        // 93: one-byte version 0
        for (int bits : new int[] { 40, 300, 93 }) {
            RC2ParameterSpec spec = new RC2ParameterSpec(bits, IV);
            AlgorithmParameters p = params();
            p.init(spec);
            // SunJCE serves as the reference, so any difference in version choice or length bytes
            // fails the comparison below.
            AlgorithmParameters jdk = AlgorithmParameters.getInstance("RC2", "SunJCE");
            jdk.init(spec);
            assertArrayEquals(jdk.getEncoded(), p.getEncoded());
            assertReadsBack(spec, p.getEncoded());
        }

        // version 65 takes the bare IV form
        RC2ParameterSpec spec = new RC2ParameterSpec(32, IV);
        AlgorithmParameters p = params();
        p.init(spec);
        assertEquals("04080102030405060708", HexFormat.of().formatHex(p.getEncoded()));
        assertReadsBack(spec, p.getEncoded());
        // Decoding the bare IV form still reports version 65 and key length 32, so the decoder
        // maps that version back to 32 bits.
        assertEquals("RC2Parameters (version 65)(key length 32)(IV 1 2 3 4 5 6 7 8)",
                decode("04080102030405060708").toString());
    }

    @Test
    void badEncodingsAreRefused() {
        for (String hex : new String[] {
                "300c02000408" + "0102030405060708", // wrong length
                "310e020200a00408" + "0102030405060708", // not a SEQUENCE
                "300d0201000508" + "0102030405060708", // IV not an OCTET STRING
                "300d0201800408" + "0102030405060708", // negative one-byte version
                "300e0202007f0408" + "0102030405060708", // two-byte version under 128
                "300e020204010408" + "0102030405060708" }) { // two-byte version over 1024
            // The hex string is the assertion message and names the failing vector.
            assertThrows(IOException.class, () -> decode(hex), hex);
        }
    }

    @Test
    void badSpecsAreRefused() throws Exception {
        AlgorithmParameters p = params();
        // With 0 and 1025 refused and 1024 accepted, 1024 is the inclusive upper bound.
        assertThrows(InvalidParameterSpecException.class, () -> p.init(new RC2ParameterSpec(0, IV)));
        assertThrows(InvalidParameterSpecException.class,
                () -> p.init(new RC2ParameterSpec(1025, IV)));
        assertThrows(InvalidParameterSpecException.class, () -> p.init(new IvParameterSpec(IV)));
        // The earlier failed inits leave p uninitialized, so this init still succeeds.
        p.init(new RC2ParameterSpec(1024, IV));
        assertThrows(InvalidParameterSpecException.class,
                () -> p.getParameterSpec(IvParameterSpec.class));
    }
}
