package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public class KeyDerivationFunctionAES128 extends KeyDerivationFunction {
}
