/*
 * Checks that the three one-pass facades hand every init, encrypt, decrypt, ephemeral-key and
 * secret call to their SPI with the same arguments and return the SPI's own result, and that
 * getInstance follows provider order, provider names and aliases. Two OnePassTestProvider
 * instances are installed once for the class and removed afterwards. Each test reads the arguments
 * the SPIs recorded in OnePassTestProvider's static fields, so every call is checked before the
 * next one overwrites the record. FIRST offers Test and TestAlias; SECOND offers those plus Other.
 */
package de.velmevik.common.onepass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.velmevik.common.kdf.KeyDerivation;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.NamedParameterSpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OnePassTest {

    /**
     * Installed first, so it comes before SECOND in preference order for algorithms both offer.
     */
    private static final OnePassTestProvider FIRST = new OnePassTestProvider("OnePassFirst", "Test");
    private static final OnePassTestProvider SECOND =
            new OnePassTestProvider("OnePassSecond", "Other");

    /**
     * Three bytes, matching the length 3 passed to every cipher init.
     */
    private final byte[] data = { 9, 8, 7 };
    private final byte[] shared = { 6 };
    private final byte[] encoding = { 5 };
    private final AlgorithmParameterSpec params = NamedParameterSpec.X25519;
    private final SecureRandom random = new SecureRandom();
    /**
     * An empty subclass, used only as an object whose identity appears in the recorded arguments.
     */
    private final KeyDerivation kdf = new KeyDerivation() { };
    private PublicKey pub;
    private PrivateKey priv;

    @BeforeAll
    static void install() {
        Security.addProvider(FIRST);
        Security.addProvider(SECOND);
    }

    @AfterAll
    static void uninstall() {
        Security.removeProvider(FIRST.getName());
        Security.removeProvider(SECOND.getName());
    }

    /**
     * JUnit builds a new instance per test method by default, so every test gets its own X25519
     * key pair.
     */
    OnePassTest() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        pub = pair.getPublic();
        priv = pair.getPrivate();
    }

    /**
     * assertArrayEquals compares nested arrays by content and boxed numbers by value, so the int 3
     * matches the recorded Integer 3.
     */
    private static void assertHandedOn(Object... args) {
        assertArrayEquals(args, OnePassTestProvider.last);
    }

    @Test
    void cipherHandsEveryCallToItsSpi() throws Exception {
        OnePassCipher cipher = OnePassCipher.getInstance("Test");
        cipher.init(data, 3, params, priv);
        assertHandedOn(data, 3, params, priv);
        cipher.init(data, 3, params, priv, shared);
        assertHandedOn(data, 3, params, priv, shared);
        cipher.init(data, 3, params, pub);
        assertHandedOn(data, 3, params, pub);
        cipher.init(data, 3, params, pub, shared);
        assertHandedOn(data, 3, params, pub, shared);
        cipher.init(data, 3, params, random, priv);
        assertHandedOn(data, 3, params, random, priv);
        cipher.init(data, 3, params, random, priv, shared, encoding);
        assertHandedOn(data, 3, params, random, priv, shared, encoding);
        cipher.init(data, 3, params, random, pub);
        assertHandedOn(data, 3, params, random, pub);
        cipher.init(data, 3, params, random, pub, shared, encoding);
        assertHandedOn(data, 3, params, random, pub, shared, encoding);
        // assertSame shows the facade returns the SPI's array itself, not a copy.
        assertSame(cipher.encrypt(), OnePassTestProvider.result);
        assertHandedOn("encrypt");
        assertSame(cipher.decrypt(), OnePassTestProvider.result);
        assertHandedOn("decrypt");
    }

    @Test
    void initiatorHandsEveryCallToItsSpi() throws Exception {
        OnePassKeyAgreementInit init = OnePassKeyAgreementInit.getInstance("Test", "OnePassFirst");
        init.init(params, random, 16);
        assertHandedOn(params, random, 16);
        init.init(params, random, 16, shared);
        assertHandedOn(params, random, 16, shared);
        init.init(params, random, 16, shared, kdf);
        assertHandedOn(params, random, 16, shared, kdf);
        // Sets what the SPI returns, so assertSame proves the key comes back unchanged.
        OnePassTestProvider.ephemeral = pub;
        assertSame(pub, init.getEphemeralPublicKey());
        assertSame(init.generateSecret(pub), OnePassTestProvider.result);
        assertHandedOn(pub);
    }

    @Test
    void responderHandsEveryCallToItsSpi() throws Exception {
        OnePassKeyAgreementResponde responde = OnePassKeyAgreementResponde.getInstance("Test");
        responde.init(params, random, 16);
        assertHandedOn(params, random, 16);
        responde.init(params, random, 16, shared);
        assertHandedOn(params, random, 16, shared);
        responde.init(params, random, 16, shared, kdf);
        assertHandedOn(params, random, 16, shared, kdf);
        assertSame(responde.generateSecret(pub, priv), OnePassTestProvider.result);
        assertHandedOn(pub, priv);
        assertSame(responde.generateSecret(data, priv), OnePassTestProvider.result);
        assertHandedOn(data, priv);
    }

    @Test
    void lookUpFollowsProviderOrderNamesAndAliases() throws Exception {
        // Both providers offer Test; FIRST is chosen only because it was added first.
        assertSame(FIRST, OnePassCipher.getInstance("Test").getProvider());
        assertSame(SECOND, OnePassCipher.getInstance("Test", "OnePassSecond").getProvider());
        assertSame(SECOND, OnePassKeyAgreementInit.getInstance("Other").getProvider());
        OnePassCipher alias = OnePassCipher.getInstance("TestAlias");
        assertSame(FIRST, alias.getProvider());
        // The facade keeps the requested name, not the name the alias resolves to.
        assertEquals("TestAlias", alias.getAlgorithm());

        assertThrows(NoSuchAlgorithmException.class, () -> OnePassCipher.getInstance("None"));
        // FIRST registers Other under no type, so naming it fails even though SECOND has it.
        assertThrows(NoSuchAlgorithmException.class,
                () -> OnePassKeyAgreementResponde.getInstance("Other", "OnePassFirst"));
        assertThrows(NoSuchProviderException.class,
                () -> OnePassCipher.getInstance("Test", "NoSuchProvider"));
    }
}
