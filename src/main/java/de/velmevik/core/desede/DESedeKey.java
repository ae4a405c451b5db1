package de.velmevik.core.desede;

import javax.crypto.SecretKey;

/**
 * A TripleDES secret key, holding the raw key bytes.
 * 
 */
public class DESedeKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    /**
     * the key bytes
     */
    private final byte[] key;

    /**
     * Constructs a TripleDES key from the given bytes.
     * 
     * @param key
     *            the key bytes; they are copied.
     */
    public DESedeKey(byte[] key) {
        this.key = key.clone();
    }

    /**
     * Returns the algorithm name.
     * 
     * @return "DESede".
     */
    public String getAlgorithm() {
        return "DESede";
    }

    /**
     * Returns the encoding format.
     * 
     * @return "RAW".
     */
    public String getFormat() {
        return "RAW";
    }

    /**
     * Returns a copy of the key bytes.
     * 
     * @return the key bytes.
     */
    public byte[] getEncoded() {
        return key.clone();
    }
}
