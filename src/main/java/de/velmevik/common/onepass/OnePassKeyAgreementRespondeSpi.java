/*
 * Engine for OnePassKeyAgreementResponde, found under the name "OnePassKeyAgreementResponde". Once
 * an engineInit overload has fixed the parameters, randomness and key data length, the secret is
 * derived from the initiator's key and the responder's private key.
 */
package de.velmevik.common.onepass;

import de.velmevik.common.kdf.KeyDerivation;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The <code>OnePassKeyAgreementRespondeSpi</code> class defines the service
 * provider interface of a key exchange protocol on the side of the responder.
 * 
 */
public abstract class OnePassKeyAgreementRespondeSpi {

    protected abstract void engineInit(AlgorithmParameterSpec params,
            SecureRandom random, int keyDataLength)
            throws InvalidParameterException;

    protected abstract void engineInit(AlgorithmParameterSpec params,
            SecureRandom random, int keyDataLength, byte[] sharedData)
            throws InvalidParameterException;

    protected abstract void engineInit(AlgorithmParameterSpec params,
            SecureRandom random, int keyDataLength, byte[] sharedData,
            KeyDerivation kdf) throws InvalidParameterException;

    /**
     * The wrapper's generateSecret declares more checked exceptions, but of those an engine can
     * throw only InvalidKeyException.
     */
    protected abstract byte[] engineGenerateSecret(PublicKey iePublicKey,
            PrivateKey rmPrivateKey) throws InvalidKeyException;

    /**
     * Same as the key-object form, but takes the initiator key as encoded bytes.
     */
    protected abstract byte[] engineGenerateSecret(byte[] qeMasked,
            PrivateKey rmPrivateKey) throws InvalidKeyException;
}
