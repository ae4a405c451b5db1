package de.velmevik.core.rc2;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * This class implements the parameters used with the RC2 algorithm.
 * <p>
 * It does not currently support the full ASN.1 syntax for RC2-parameter, as it
 * will only ever have version and iv. So the parameter is only DER encoded.
 * 
 */
public class RC2Parameters extends AlgorithmParametersSpi {

    /**
     * The initialization vector.
     */
    protected byte[] iv_ = new byte[8];

    /**
     * The effective key bits.
     */
    protected int ekb_;

    /**
     * The version.
     */
    protected int version_;

    /*
     * Tables for conversion between key length and version number
     */
    protected static final byte[] ekb2v_ = {
            (byte) 0xbd, 0x56, (byte) 0xea, (byte) 0xf2, (byte) 0xa2,
            (byte) 0xf1, (byte) 0xac, 0x2a, (byte) 0xb0, (byte) 0x93,
            (byte) 0xd1, (byte) 0x9c, 0x1b, 0x33, (byte) 0xfd, (byte) 0xd0,
            0x30, 0x04, (byte) 0xb6, (byte) 0xdc, 0x7d, (byte) 0xdf, 0x32,
            0x4b, (byte) 0xf7, (byte) 0xcb, 0x45, (byte) 0x9b, 0x31,
            (byte) 0xbb, 0x21, 0x5a, 0x41, (byte) 0x9f, (byte) 0xe1,
            (byte) 0xd9, 0x4a, 0x4d, (byte) 0x9e, (byte) 0xda, (byte) 0xa0,
            0x68, 0x2c, (byte) 0xc3, 0x27, 0x5f, (byte) 0x80, 0x36, 0x3e,
            (byte) 0xee, (byte) 0xfb, (byte) 0x95, 0x1a, (byte) 0xfe,
            (byte) 0xce, (byte) 0xa8, 0x34, (byte) 0xa9, 0x13, (byte) 0xf0,
            (byte) 0xa6, 0x3f, (byte) 0xd8, 0x0c, 0x78, 0x24, (byte) 0xaf,
            0x23, 0x52, (byte) 0xc1, 0x67, 0x17, (byte) 0xf5, 0x66,
            (byte) 0x90, (byte) 0xe7, (byte) 0xe8, 0x07, (byte) 0xb8, 0x60,
            0x48, (byte) 0xe6, 0x1e, 0x53, (byte) 0xf3, (byte) 0x92, (byte) 0xa4, 0x72,
            (byte) 0x8c, 0x08, 0x15, 0x6e, (byte) 0x86, 0x00, (byte) 0x84, (byte) 0xfa,
            (byte) 0xf4, 0x7f, (byte) 0x8a, 0x42, 0x19, (byte) 0xf6,
            (byte) 0xdb, (byte) 0xcd, 0x14, (byte) 0x8d, 0x50, 0x12,
            (byte) 0xba, 0x3c, 0x06, 0x4e, (byte) 0xec, (byte) 0xb3, 0x35,
            0x11, (byte) 0xa1, (byte) 0x88, (byte) 0x8e, 0x2b, (byte) 0x94, (byte) 0x99,
            (byte) 0xb7, 0x71, 0x74, (byte) 0xd3, (byte) 0xe4, (byte) 0xbf,
            0x3a, (byte) 0xde, (byte) 0x96, 0x0e, (byte) 0xbc, 0x0a,
            (byte) 0xed, 0x77, (byte) 0xfc, 0x37, 0x6b, 0x03, 0x79,
            (byte) 0x89, 0x62, (byte) 0xc6, (byte) 0xd7, (byte) 0xc0, (byte) 0xd2, 0x7c,
            0x6a, (byte) 0x8b, 0x22, (byte) 0xa3, 0x5b, 0x05, 0x5d, 0x02,
            0x75, (byte) 0xd5, 0x61, (byte) 0xe3, 0x18, (byte) 0x8f,
            0x55, 0x51, (byte) 0xad, 0x1f, 0x0b, 0x5e, (byte) 0x85, (byte) 0xe5,
            (byte) 0xc2, 0x57, 0x63, (byte) 0xca, 0x3d, 0x6c, (byte) 0xb4,
            (byte) 0xc5, (byte) 0xcc, 0x70, (byte) 0xb2, (byte) 0x91, 0x59, 0x0d,
            0x47, 0x20, (byte) 0xc8, 0x4f, 0x58, (byte) 0xe0, 0x01,
            (byte) 0xe2, 0x16, 0x38, (byte) 0xc4, 0x6f, 0x3b, 0x0f,
            0x65, 0x46, (byte) 0xbe, 0x7e, 0x2d, 0x7b, (byte) 0x82, (byte) 0xf9,
            0x40, (byte) 0xb5, 0x1d, 0x73, (byte) 0xf8, (byte) 0xeb, 0x26, (byte) 0xc7,
            (byte) 0x87, (byte) 0x97, 0x25, 0x54, (byte) 0xb1, 0x28,
            (byte) 0xaa, (byte) 0x98, (byte) 0x9d, (byte) 0xa5, 0x64, 0x6d, 0x7a,
            (byte) 0xd4, 0x10, (byte) 0x81, 0x44, (byte) 0xef, 0x49, (byte) 0xd6, (byte) 0xae,
            0x2e, (byte) 0xdd, 0x76, 0x5c, 0x2f, (byte) 0xa7, 0x1c,
            (byte) 0xc9, 0x09, 0x69, (byte) 0x9a, (byte) 0x83, (byte) 0xcf,
            0x29, 0x39, (byte) 0xb9, (byte) 0xe9, 0x4c, (byte) 0xff, 0x43, (byte) 0xab };

    /**
     * Indexed by a version of 0 to 255 when decoding; the entry read with & 255 gives the
     * effective key bits.
     */
    protected static final byte[] v2ekb_ =
            { 93, (byte) 190, (byte) 155, (byte) 139, 17, (byte) 153, 110, 77, 89, (byte) 243,
                    (byte) 133, (byte) 166, 63, (byte) 183, (byte) 131, (byte) 197, (byte) 228, 115,
                    107, 58, 104, 90, (byte) 192, 71, (byte) 160, 100, 52, 12, (byte) 241,
                    (byte) 208, 82, (byte) 165, (byte) 185, 30, (byte) 150, 67, 65, (byte) 216,
                    (byte) 212, 44, (byte) 219, (byte) 248, 7, 119, 42, (byte) 202, (byte) 235,
                    (byte) 239, 16, 28, 22, 13, 56, 114, 47, (byte) 137, (byte) 193, (byte) 249,
                    (byte) 128, (byte) 196, 109, (byte) 174, 48, 61, (byte) 206, 32, 99, (byte) 254,
                    (byte) 230, 26, (byte) 199, (byte) 184, 80, (byte) 232, 36, 23, (byte) 252, 37,
                    111, (byte) 187, 106, (byte) 163, 68, 83, (byte) 217, (byte) 162, 1,
                    (byte) 171, (byte) 188, (byte) 182, 31, (byte) 152, (byte) 238, (byte) 154,
                    (byte) 167, 45, 79, (byte) 158, (byte) 142, (byte) 172, (byte) 224, (byte) 198,
                    73, 70, 41, (byte) 244, (byte) 148, (byte) 138, (byte) 175, (byte) 225,
                    (byte) 91, (byte) 195, (byte) 179, 123, 87, (byte) 209, 124, (byte) 156,
                    (byte) 237, (byte) 135, 64, (byte) 140, (byte) 226, (byte) 203, (byte) 147,
                    20, (byte) 201, 97, 46, (byte) 229, (byte) 204, (byte) 246, 94, (byte) 168,
                    92, (byte) 214, 117, (byte) 141, 98, (byte) 149, 88, 105, 118, (byte) 161, 74,
                    (byte) 181, 85, 9, 120, 51, (byte) 130, (byte) 215, (byte) 221, 121,
                    (byte) 245, 27, 11, (byte) 222, 38, 33, 40, 116, 4, (byte) 151, 86, (byte) 223,
                    60, (byte) 240, 55, 57, (byte) 220, (byte) 255, 6, (byte) 164, (byte) 234, 66,
                    8, (byte) 218, (byte) 180, 113, (byte) 176, (byte) 207, 18, 122, 78, (byte) 250,
                    108, 29, (byte) 132, 0, (byte) 200, 127, (byte) 145, 69,
                    (byte) 170, 43, (byte) 194, (byte) 177, (byte) 143, (byte) 213,
                    (byte) 186, (byte) 242, (byte) 173, 25, (byte) 178, 103, 54,
                    (byte) 247, 15, 10, (byte) 146, 125, (byte) 227, (byte) 157,
                    (byte) 233, (byte) 144, 62, 35, 39, 102, 19, (byte) 236, (byte) 129, 21,
                    (byte) 189, 34, (byte) 191, (byte) 159, 126, (byte) 169, 81, 75, 76,
                    (byte) 251, 2, (byte) 211, 112, (byte) 134, 49, (byte) 231, 59, 5, 3, 84, 96,
                    72, 101, 24, (byte) 210, (byte) 205, 95, 50, (byte) 136, 14, 53, (byte) 253 };

    /**
     * Template for the 16-byte form: a SEQUENCE holding a two-byte INTEGER version and an 8-byte
     * OCTET STRING IV.
     */
    protected static final byte[] c16 = { (byte) 0x30, 0x0e, 0x02, 0x02, (byte) 0xff, (byte) 0xff,
                                       0x04, 0x08, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                                       (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                                       (byte) 0xff };

    /**
     * Template for the 15-byte form: a SEQUENCE holding a one-byte INTEGER version and an 8-byte
     * OCTET STRING IV.
     */
    protected static final byte[] c15 =
            { (byte) 0x30, 0x0d, 0x02, 0x01, (byte) 0xff, 0x04, 0x08, (byte) 0xff, (byte) 0xff,
                    (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };

    /**
     * Template for the 10-byte form: only the 8-byte OCTET STRING IV, used for version 65.
     */
    protected static final byte[] c10 =
            { 0x04, 0x08, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                    (byte) 0xff, (byte) 0xff, (byte) 0xff };

    /**
     * Encodes the parameter in DER format.
     * <p>
     * The format that is used is:
     * <pre>
     *      RC2-param ::= CHOICE {
     *             v16           RC2Param(16),
     *             v15_10        RC2Param(15)/Oct (encoded dep. on version version_) }
     * </pre>
     * and
     * <pre>
     *      RC2-param ::= SEQUENCE {
     *             version  INTEGER,
     *             iv       OCTET STRING }
     * </pre>
     * <p>
     * @return  Returns a byte array representing the parameters.
     * @exception IOException   if the parameters could not be encoded
     *                          with DER
     */
    public byte[] engineGetEncoded() throws IOException {
        byte[] b;
        int i;

        // version_ > 127 ==> 16 entry in CHOICE
        if (version_ > 127) {

            // Clone so the shared static template is never modified.
            b = c16.clone();
            // High byte then low byte, e.g. version 1024 gives 0x04 0x00.
            b[4] = (byte)(version_ >> 8);
            b[5] = (byte)(version_ & 255);

            i = 8;
        } else {

            // version_ != 65 ==> 0 entry in CHOICE

            if (version_ != 65) {

                b = c15.clone();
                // version_ is at most 127 here, so a single byte holds it without sign issues.
                b[4] = (byte)version_;

                i = 7;
            } else {

                // version_ == 65 ==> Oct entry in CHOICE

                b = c10.clone();

                i = 2;
            }
        }

        System.arraycopy(iv_, 0, b, i, 8);
        return b;
    }

    /**
     * The format name is ignored; the DER encoding is always returned.
     */
    public byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }

    public AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException {
        // Only the exact class is accepted; a subclass of RC2ParameterSpec is refused here
        // although engineInit accepts one.
        if (paramSpec != RC2ParameterSpec.class) {
            throw new InvalidParameterSpecException("Not an RC2ParameterSpec!");
        }

        return new RC2ParameterSpec(ekb_, iv_);
    }

    /**
     * <code>init</code> expects the parameters to be of the type super class
     * <code>RC2ParameterSpec</code>.
     * 
     * @param paramSpec the parameters.
     * @throws InvalidParameterSpecException if the parameters cannot be used.
     */
    public void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        if (!(paramSpec instanceof RC2ParameterSpec)) {
            throw new InvalidParameterSpecException("Not an RC2ParameterSpec!");
        }

        RC2ParameterSpec p = (RC2ParameterSpec)paramSpec;
        byte[] iv = p.getIV();

        // reset iv_ and copy over effective key length
        Arrays.fill(iv_, (byte)0);
        // iv_ was zeroed first, so a null IV leaves all zeros, a shorter one is zero-padded and a
        // longer one is cut to 8 bytes.
        if (iv != null) {
            int n = Math.min(8, iv.length);
            System.arraycopy(iv, 0, iv_, 0, n);
        }
        ekb_ = p.getEffectiveKeyBits();

        // calculate the version depending on the key length
        // as key length <= 1024 we need at most 2 bytes
        if (ekb_ < 1 || ekb_ > 1024) {
            // Accepted key sizes are 1 to 1024 bits; 0 and negatives fail here.
            throw new InvalidParameterSpecException("Illegal effective key size (" + ekb_ + ")");
        }
        // Key sizes 256 to 1024 are used as the version directly and always take the two-byte form
        // when encoded.
        if (ekb_ > 255) {
            version_ = ekb_;
        } else {
            // Versions up to 255 come from the table; & 255 undoes Java's signed byte so the
            // result is 0 to 255.
            version_ = ekb2v_[ekb_] & 255;
        }
    }

    /**
     * Initializes the parameters object with the encoded parameters given in
     * <code>params</code>.
     * 
     * @param params the encoded parameters.
     * @throws IOException if the parameters are not correctly ASN.1 encoded.
     */
    public void engineInit(byte[] params) throws IOException {
        // Only the three fixed encoding lengths 10, 15 and 16 are accepted; any other length fails
        // before any field is read.
        int length = params.length, i;

        if (length != 10 && length != 15 && length != 16) {
            throw new IOException("Bad encoding length (" + params.length + ")!");
        }

        i = 0;
        // A 10-byte input is a bare OCTET STRING with no version, so 65 is assumed; this matches
        // the version that engineGetEncoded writes as the bare form.
        version_ = 65;

        if (length > 10) {

            // 15 - 14 = 1 and 16 - 14 = 2, so i becomes the length of the version INTEGER, which
            // must match params[3].
            i = length - 14;

            if (params[0] != 48 || params[1] != length - 2 || params[2] != 2 || params[3] != i) {
                throw new IOException("Bad encoding!");
            }

            if (i == 1) {
                // one byte version
                version_ = params[4];
                // params[4] is a signed byte, so values 0x80 to 0xFF come out negative; they are
                // rejected here.
                if (version_ < 0)
                    throw new IOException("Bad version!");
            } else {
                // two bytes version
                version_ = (params[4] << 8) | (params[5] & 255);
                // A two-byte version must lie between 128 and 1024, so values under 128 are
                // refused even though one byte would hold them.
                if (version_ < 128 || version_ > 1024)
                    throw new IOException("Bad big version!");
            }

            // Skip the SEQUENCE tag, SEQUENCE length, INTEGER tag and INTEGER length, plus the
            // version bytes: i ends at 5 for the 15-byte form and 6 for the 16-byte form.
            i += 4;
        }

        // The IV must be an OCTET STRING (tag 0x04) of exactly 8 bytes.
        if (params[i] != 4 || params[i + 1] != 8) {
            throw new IOException("Bad IV encoding!");
        }

        System.arraycopy(params, i + 2, iv_, 0, 8);

        // calculate the effective key length depending on the version
        if (version_ > 255) {
            ekb_ = version_;
        } else {
            // version_ is 0 to 255 here; & 255 turns the signed table byte into 0 to 255.
            ekb_ = v2ekb_[version_] & 255;
        }
    }

    /**
     * The format name is ignored; the input is always parsed as DER.
     */
    public void engineInit(byte[] params, String format) throws IOException {
        engineInit(params);
    }

    /**
     * Convert the instance into its <code>String</code> representation.
     * 
     * @return the <code>String</code> representation.
     */
    public String engineToString() {
        // we'll store the solution here
        StringBuffer buf = new StringBuffer(40);

        // build
        buf.append("RC2Parameters (" + "version " + version_ + ")" + "(key length " + ekb_ + ")"
                + "(IV");

        // Each IV byte is printed as an unsigned decimal value from 0 to 255.
        for (int i = 0; i < 8; i++) {
            buf.append(" " + (iv_[i] & 255));
        }

        // put in last ")"
        buf.append(")");

        // return solution
        return buf.toString();
    }
}
