package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public class KeyDerivationFunctionAES192 extends KeyDerivationFunction {
}
