package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public class KeyDerivationFunction3DES112 extends KeyDerivationFunction {
}
