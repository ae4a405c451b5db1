package de.velmevik.common.onepass;

import de.velmevik.common.util.GetImplementation;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The <code>OnePassCipher</code> class provides the functionality of a
 * one-pass cipher for encryption and decryption.
 * 
 */
public class OnePassCipher {

    private final OnePassCipherSpi spi;

    private Provider provider;

    private String algorithm;

    /**
     * Constructs a one-pass cipher.
     * 
     * @param spi
     *                the underlying SPI object.
     * @param provider
     *                the provider.
     * @param algorithm
     *                the algorithm.
     */
    protected OnePassCipher(OnePassCipherSpi spi, Provider provider,
            String algorithm) {
        this.spi = spi;
        this.provider = provider;
        this.algorithm = algorithm;
    }

    /**
     * Decrypts the data given at initialization.
     * 
     * @return the decrypted byte array.
     */
    public final byte[] decrypt() {
        return spi.engineDecrypt();
    }

    /**
     * Encrypts the data given at initialization.
     * 
     * @return the encrypted byte array.
     */
    public final byte[] encrypt() {
        return spi.engineEncrypt();
    }

    /**
     * Returns the algorithm name.
     * 
     * @return the algorithm name.
     */
    public final String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns a <code>OnePassCipher</code> that implements the specified
     * algorithm.
     * 
     * @param algorithm
     *                the algorithm for the one-pass cipher.
     * @return a new <code>OnePassCipher</code> instance.
     * @throws NoSuchAlgorithmException
     */
    public static final OnePassCipher getInstance(String algorithm)
            throws NoSuchAlgorithmException {
        Object[] o = GetImplementation.getImplementation("OnePassCipher",
                algorithm);
        return new OnePassCipher((OnePassCipherSpi) o[0], (Provider) o[1],
                algorithm);
    }

    /**
     * Returns a <code>OnePassCipher</code> that implements the specified
     * algorithm.
     * 
     * @param algorithm
     *                the algorithm for the one-pass cipher.
     * @param provider
     *                the name of the provider.
     * @return a new <code>OnePassCipher</code> instance.
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public static final OnePassCipher getInstance(String algorithm,
            String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        Object[] o = GetImplementation.getImplementation("OnePassCipher",
                algorithm, provider);
        return new OnePassCipher((OnePassCipherSpi) o[0], (Provider) o[1],
                algorithm);
    }

    /**
     * Returns the provider.
     * 
     * @return the provider.
     */
    public final Provider getProvider() {
        return provider;
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param qeMasked
     *                the (masked) ephemeral public key.
     * @param qeMaskedLen
     *                the length of the (masked) ephemeral public key.
     * @param params
     *                the algorithm-specific parameters.
     * @param mPrivateKey
     *                the private key.
     */
    public final void init(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, PrivateKey mPrivateKey) {
        spi.engineInit(qeMasked, qeMaskedLen, params, mPrivateKey);
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param qeMasked
     *                the (masked) ephemeral public key.
     * @param qeMaskedLen
     *                the length of the (masked) ephemeral public key.
     * @param params
     *                the algorithm-specific parameters.
     * @param mPrivateKey
     *                the private key.
     * @param sharedData
     *                shared data.
     */
    public final void init(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, PrivateKey mPrivateKey,
            byte[] sharedData) {
        spi.engineInit(qeMasked, qeMaskedLen, params, mPrivateKey, sharedData);
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param encData
     *                the data.
     * @param encDataLen
     *                the length of the data.
     * @param params
     *                the algorithm-specific parameters.
     * @param mPublicKey
     *                the public key.
     */
    public final void init(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, PublicKey mPublicKey) {
        spi.engineInit(encData, encDataLen, params, mPublicKey);
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param encData
     *                the data.
     * @param encDataLen
     *                the length of the data.
     * @param params
     *                the algorithm-specific parameters.
     * @param mPublicKey
     *                the public key.
     * @param sharedData
     *                shared data.
     */
    public final void init(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, PublicKey mPublicKey,
            byte[] sharedData) {
        spi.engineInit(encData, encDataLen, params, mPublicKey, sharedData);
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param qeMasked
     *                the (masked) ephemeral public key.
     * @param qeMaskedLen
     *                the length of the (masked) ephemeral public key.
     * @param params
     *                the algorithm-specific parameters.
     * @param random
     *                the source of randomness.
     * @param mPrivateKey
     *                the private key.
     */
    public final void init(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PrivateKey mPrivateKey) {
        spi.engineInit(qeMasked, qeMaskedLen, params, random, mPrivateKey);
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param qeMasked
     *                the (masked) ephemeral public key.
     * @param qeMaskedLen
     *                the length of the (masked) ephemeral public key.
     * @param params
     *                the algorithm-specific parameters.
     * @param random
     *                the source of randomness.
     * @param mPrivateKey
     *                the private key.
     * @param sharedData
     *                shared data.
     * @param encodingParam
     *                the encoding parameter.
     */
    public final void init(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PrivateKey mPrivateKey, byte[] sharedData, byte[] encodingParam) {
        spi.engineInit(qeMasked, qeMaskedLen, params, random, mPrivateKey,
                sharedData, encodingParam);
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param encData
     *                the data.
     * @param encDataLen
     *                the length of the data.
     * @param params
     *                the algorithm-specific parameters.
     * @param random
     *                the source of randomness.
     * @param mPublicKey
     *                the public key.
     */
    public final void init(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PublicKey mPublicKey) {
        spi.engineInit(encData, encDataLen, params, random, mPublicKey);
    }

    /**
     * Initializes this one-pass cipher.
     * 
     * @param encData
     *                the data.
     * @param encDataLen
     *                the length of the data.
     * @param params
     *                the algorithm-specific parameters.
     * @param random
     *                the source of randomness.
     * @param mPublicKey
     *                the public key.
     * @param sharedData
     *                shared data.
     * @param encodingParam
     *                the encoding parameter.
     */
    public final void init(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PublicKey mPublicKey, byte[] sharedData, byte[] encodingParam) {
        spi.engineInit(encData, encDataLen, params, random, mPublicKey,
                sharedData, encodingParam);
    }
}
