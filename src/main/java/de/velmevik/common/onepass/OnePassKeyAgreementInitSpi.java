/*
 * Engine for the initiator side of OnePassKeyAgreementInit, found under the name
 * "OnePassKeyAgreementInit". An engineInit overload sets the parameters, randomness and key data
 * length, and the ephemeral public key and the secret are read after that.
 */
package de.velmevik.common.onepass;

import de.velmevik.common.kdf.KeyDerivation;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The <code>OnePassKeyAgreementInitSpi</code> class defines the service
 * provider interface of a key exchange protocol on the side of the initiator.
 * 
 */
public abstract class OnePassKeyAgreementInitSpi {

    protected abstract void engineInit(AlgorithmParameterSpec params,
            SecureRandom random, int keyDataLength)
            throws InvalidParameterException;

    protected abstract void engineInit(AlgorithmParameterSpec params,
            SecureRandom random, int keyDataLength, byte[] sharedData)
            throws InvalidParameterException;

    /**
     * Same as the shared-data form, but also takes a KeyDerivation.
     */
    protected abstract void engineInit(AlgorithmParameterSpec params,
            SecureRandom random, int keyDataLength, byte[] sharedData,
            KeyDerivation kdf) throws InvalidParameterException;

    protected abstract PublicKey engineGetEphemeralPublicKey();

    /**
     * Takes only the responder's public key, so every other input comes from the preceding
     * engineInit call.
     */
    protected abstract byte[] engineGenerateSecret(
            PublicKey reResponderPublicKey) throws InvalidKeyException;
}
