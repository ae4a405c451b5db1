package de.velmevik.common.onepass;

import de.velmevik.common.kdf.KeyDerivation;
import de.velmevik.common.util.GetImplementation;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The <code>OnePassKeyAgreementInit</code> class provides the functionality
 * of a key exchange protocol on the side of the initiator.
 * 
 */
public class OnePassKeyAgreementInit {

    private final OnePassKeyAgreementInitSpi spi;

    private Provider provider;

    private String algorithm;

    /**
     * Constructs a one-pass key exchange.
     * 
     * @param spi
     *                the underlying SPI object.
     * @param provider
     *                the provider.
     * @param algorithm
     *                the algorithm.
     */
    protected OnePassKeyAgreementInit(OnePassKeyAgreementInitSpi spi,
            Provider provider, String algorithm) {
        this.spi = spi;
        this.provider = provider;
        this.algorithm = algorithm;
    }

    /**
     * Generates the secret.
     * 
     * @param reResponderPublicKey
     *                the responder public key.
     * @return the secret.
     * @throws InvalidKeyException
     */
    public final byte[] generateSecret(PublicKey reResponderPublicKey)
            throws InvalidKeyException {
        return spi.engineGenerateSecret(reResponderPublicKey);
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
     * Returns the ephemeral public key.
     * 
     * @return the ephemeral public key.
     */
    public final PublicKey getEphemeralPublicKey() {
        return spi.engineGetEphemeralPublicKey();
    }

    /**
     * Returns a <code>OnePassKeyAgreementInit</code> that implements the
     * specified algorithm.
     * 
     * @param algorithm
     *                the algorithm for the one-pass key exchange.
     * @return a new <code>OnePassKeyAgreementInit</code> instance.
     * @throws NoSuchAlgorithmException
     */
    public static final OnePassKeyAgreementInit getInstance(String algorithm)
            throws NoSuchAlgorithmException {
        Object[] o = GetImplementation.getImplementation(
                "OnePassKeyAgreementInit", algorithm);
        return new OnePassKeyAgreementInit((OnePassKeyAgreementInitSpi) o[0],
                (Provider) o[1], algorithm);
    }

    /**
     * Returns a <code>OnePassKeyAgreementInit</code> that implements the
     * specified algorithm.
     * 
     * @param algorithm
     *                the algorithm for the one-pass key exchange.
     * @param provider
     *                the name of the provider.
     * @return a new <code>OnePassKeyAgreementInit</code> instance.
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public static final OnePassKeyAgreementInit getInstance(String algorithm,
            String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        Object[] o = GetImplementation.getImplementation(
                "OnePassKeyAgreementInit", algorithm, provider);
        return new OnePassKeyAgreementInit((OnePassKeyAgreementInitSpi) o[0],
                (Provider) o[1], algorithm);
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
     * Initializes this secret key agreement.
     * 
     * @param params
     *                the algorithm-specific parameters.
     * @param random
     *                the source of randomness.
     * @param keyDataLength
     *                the requested length of the key data.
     * @throws InvalidParameterException
     */
    public final void init(AlgorithmParameterSpec params, SecureRandom random,
            int keyDataLength) throws InvalidParameterException {
        spi.engineInit(params, random, keyDataLength);
    }

    /**
     * Initializes this secret key agreement.
     * 
     * @param params
     *                the algorithm-specific parameters.
     * @param random
     *                the source of randomness.
     * @param keyDataLength
     *                the requested length of the key data.
     * @param sharedData
     *                the shared data.
     * @throws InvalidParameterException
     */
    public final void init(AlgorithmParameterSpec params, SecureRandom random,
            int keyDataLength, byte[] sharedData)
            throws InvalidParameterException {
        spi.engineInit(params, random, keyDataLength, sharedData);
    }

    /**
     * Initializes this secret key agreement.
     * 
     * @param params
     *                the algorithm-specific parameters.
     * @param random
     *                the source of randomness.
     * @param keyDataLength
     *                the requested length of the key data.
     * @param sharedData
     *                the shared data.
     * @param kdf
     *                the key derivation function.
     * @throws InvalidParameterException
     */
    public final void init(AlgorithmParameterSpec params, SecureRandom random,
            int keyDataLength, byte[] sharedData, KeyDerivation kdf)
            throws InvalidParameterException {
        spi.engineInit(params, random, keyDataLength, sharedData, kdf);
    }
}
