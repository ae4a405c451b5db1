package de.velmevik.common.onepass;

import de.velmevik.common.kdf.KeyDerivation;
import de.velmevik.common.util.GetImplementation;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The <code>OnePassKeyAgreementResponde</code> class provides the
 * functionality of a key exchange protocol on the side of the responder.
 * 
 */
public class OnePassKeyAgreementResponde {

    private final OnePassKeyAgreementRespondeSpi spi;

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
    protected OnePassKeyAgreementResponde(OnePassKeyAgreementRespondeSpi spi,
            Provider provider, String algorithm) {
        this.spi = spi;
        this.provider = provider;
        this.algorithm = algorithm;
    }

    /**
     * Generates the secret key using the given initiator public key.
     * 
     * @param iePublicKey
     *                the initiator public key.
     * @param rmPrivateKey
     *                the responder private key.
     * @return the secret key.
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public final byte[] generateSecret(PublicKey iePublicKey,
            PrivateKey rmPrivateKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            NoSuchProviderException {
        return spi.engineGenerateSecret(iePublicKey, rmPrivateKey);
    }

    /**
     * Generates the secret key using the given encoded initiator public key.
     * 
     * @param qeMasked
     *                the encoded initiator public key.
     * @param rmPrivateKey
     *                the responder private key.
     * @return the secret key.
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public final byte[] generateSecret(byte[] qeMasked, PrivateKey rmPrivateKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        return spi.engineGenerateSecret(qeMasked, rmPrivateKey);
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
     * Returns a <code>OnePassKeyAgreementResponde</code> that implements the
     * specified algorithm.
     * 
     * @param algorithm
     *                the algorithm for the one-pass key exchange.
     * @return a new <code>OnePassKeyAgreementResponde</code> instance.
     * @throws NoSuchAlgorithmException
     */
    public static final OnePassKeyAgreementResponde getInstance(
            String algorithm) throws NoSuchAlgorithmException {
        Object[] o = GetImplementation.getImplementation(
                "OnePassKeyAgreementResponde", algorithm);
        return new OnePassKeyAgreementResponde(
                (OnePassKeyAgreementRespondeSpi) o[0], (Provider) o[1],
                algorithm);
    }

    /**
     * Returns a <code>OnePassKeyAgreementResponde</code> that implements the
     * specified algorithm.
     * 
     * @param algorithm
     *                the algorithm for the one-pass key exchange.
     * @param provider
     *                the name of the provider.
     * @return a new <code>OnePassKeyAgreementResponde</code> instance.
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public static final OnePassKeyAgreementResponde getInstance(
            String algorithm, String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        Object[] o = GetImplementation.getImplementation(
                "OnePassKeyAgreementResponde", algorithm, provider);
        return new OnePassKeyAgreementResponde(
                (OnePassKeyAgreementRespondeSpi) o[0], (Provider) o[1],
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
