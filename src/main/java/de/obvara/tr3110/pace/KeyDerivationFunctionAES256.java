package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public class KeyDerivationFunctionAES256 extends KeyDerivationFunction {
}
