package de.velmevik.common.cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 * The <code>BlockCipher</code> interface declares the operations of a block
 * cipher that enciphers and deciphers one block at a time.
 * 
 */
public interface BlockCipher {

    /**
     * Returns the block size in bytes.
     * 
     * @return the block size.
     */
    int getBlockSize();

    /**
     * Returns the key size in bits.
     * 
     * @param key
     *            the key.
     * @return the key size.
     * @throws InvalidKeyException
     *             if the key is not of the right type.
     */
    int getKeySize(Key key) throws InvalidKeyException;

    /**
     * Initializes the block cipher for decryption.
     * 
     * @param key
     *            the secret key.
     * @throws InvalidKeyException
     *             if the key is invalid for the algorithm.
     */
    void initDecrypt(SecretKey key) throws InvalidKeyException;

    /**
     * Initializes the block cipher for decryption.
     * 
     * @param key
     *            the secret key.
     * @param params
     *            the algorithm-specific parameters.
     * @throws InvalidKeyException
     *             if the key is invalid for the algorithm.
     */
    void initDecrypt(SecretKey key, AlgorithmParameterSpec params)
            throws InvalidKeyException;

    /**
     * Initializes the block cipher for encryption.
     * 
     * @param key
     *            the secret key.
     * @throws InvalidKeyException
     *             if the key is invalid for the algorithm.
     */
    void initEncrypt(SecretKey key) throws InvalidKeyException;

    /**
     * Initializes the block cipher for encryption.
     * 
     * @param key
     *            the secret key.
     * @param params
     *            the algorithm-specific parameters.
     * @throws InvalidKeyException
     *             if the key is invalid for the algorithm.
     */
    void initEncrypt(SecretKey key, AlgorithmParameterSpec params)
            throws InvalidKeyException;

    /**
     * Deciphers one block.
     * 
     * @param in
     *            the input array.
     * @param inoffset
     *            the offset of the block in <code>in</code>.
     * @param out
     *            the output array.
     * @param outoffset
     *            the offset of the block in <code>out</code>.
     */
    void singleBlockDecrypt(byte[] in, int inoffset, byte[] out, int outoffset);

    /**
     * Enciphers one block.
     * 
     * @param in
     *            the input array.
     * @param inoffset
     *            the offset of the block in <code>in</code>.
     * @param out
     *            the output array.
     * @param outoffset
     *            the offset of the block in <code>out</code>.
     */
    void singleBlockEncrypt(byte[] in, int inoffset, byte[] out, int outoffset);
}
