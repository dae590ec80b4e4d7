package de.obvara.security.validation;

/**
 * The state of a revocation check through OCSP.
 */
public interface IVSOCSP extends IVSRevocation {

}
