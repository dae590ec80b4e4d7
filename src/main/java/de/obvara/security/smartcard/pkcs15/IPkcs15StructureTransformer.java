package de.obvara.security.smartcard.pkcs15;

/**
 * TODO.
 */
public interface IPkcs15StructureTransformer {
}
