package de.obvara.security.validation;

/**
 * The state of a revocation check through CRLs.
 */
public interface IVSCRL extends IVSRevocation {

}
