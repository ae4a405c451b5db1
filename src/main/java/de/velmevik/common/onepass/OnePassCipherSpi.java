/*
 * Abstract engine behind OnePassCipher, which getInstance obtains under the service name
 * "OnePassCipher" and to which each public call is forwarded unchanged. The init overloads hand
 * over the data and keys, and encryption and decryption take no arguments, so one of the init
 * overloads must run before either can.
 */
package de.velmevik.common.onepass;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The <code>OnePassCipherSpi</code> class defines the service provider
 * interface of a one-pass cipher for encryption and decryption.
 * 
 */
public abstract class OnePassCipherSpi {

    protected abstract void engineInit(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, PrivateKey mPrivateKey);

    protected abstract void engineInit(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, PrivateKey mPrivateKey,
            byte[] sharedData);

    protected abstract void engineInit(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, PublicKey mPublicKey);

    protected abstract void engineInit(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, PublicKey mPublicKey,
            byte[] sharedData);

    /**
     * The overloads that take a SecureRandom differ from the others only by that source, and the
     * seven-argument forms also take an encoding parameter.
     */
    protected abstract void engineInit(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PrivateKey mPrivateKey);

    protected abstract void engineInit(byte[] qeMasked, int qeMaskedLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PrivateKey mPrivateKey, byte[] sharedData, byte[] encodingParam);

    protected abstract void engineInit(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PublicKey mPublicKey);

    protected abstract void engineInit(byte[] encData, int encDataLen,
            AlgorithmParameterSpec params, SecureRandom random,
            PublicKey mPublicKey, byte[] sharedData, byte[] encodingParam);

    /**
     * Neither method gets input, so both results rest on state stored by the last engineInit call.
     */
    protected abstract byte[] engineDecrypt();

    protected abstract byte[] engineEncrypt();
}
