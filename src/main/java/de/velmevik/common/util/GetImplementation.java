package de.velmevik.common.util;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

/**
 * The <code>GetImplementation</code> class finds the implementation of an
 * algorithm among the installed providers.
 * 
 */
public class GetImplementation {

    /**
     * Returns an implementation of the algorithm from the first installed
     * provider, in preference order, that offers it.
     * 
     * @param type
     *                the type of the service, e.g. "OnePassCipher".
     * @param algorithm
     *                the algorithm name or an alias.
     * @return the SPI instance and its provider.
     * @throws NoSuchAlgorithmException
     *                 if no installed provider offers the algorithm.
     */
    public static Object[] getImplementation(String type, String algorithm)
            throws NoSuchAlgorithmException {
        for (Provider provider : Security.getProviders()) {
            Provider.Service service = provider.getService(type, algorithm);
            if (service != null) {
                return new Object[] { service.newInstance(null), provider };
            }
        }
        throw new NoSuchAlgorithmException(type + "." + algorithm
                + " not found");
    }

    /**
     * Returns an implementation of the algorithm from the named provider.
     * 
     * @param type
     *                the type of the service, e.g. "OnePassCipher".
     * @param algorithm
     *                the algorithm name or an alias.
     * @param provider
     *                the name of the provider.
     * @return the SPI instance and its provider.
     * @throws NoSuchAlgorithmException
     *                 if the provider does not offer the algorithm.
     * @throws NoSuchProviderException
     *                 if no provider of that name is installed.
     */
    public static Object[] getImplementation(String type, String algorithm,
            String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        Provider p = Security.getProvider(provider);
        if (p == null) {
            throw new NoSuchProviderException("Provider " + provider
                    + " not found");
        }
        Provider.Service service = p.getService(type, algorithm);
        if (service == null) {
            throw new NoSuchAlgorithmException(type + "." + algorithm
                    + " not found in provider " + provider);
        }
        return new Object[] { service.newInstance(null), p };
    }
}
