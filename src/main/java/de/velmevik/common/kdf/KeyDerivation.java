package de.velmevik.common.kdf;

/**
 * The <code>KeyDerivation</code> class is the base of a key derivation
 * function, handed to a one-pass key agreement on initialization.
 * 
 */
public abstract class KeyDerivation {
}
