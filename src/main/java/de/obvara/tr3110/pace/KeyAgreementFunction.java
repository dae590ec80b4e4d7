package de.obvara.tr3110.pace;

/**
 * TODO.
 */
public class KeyAgreementFunction {
}
