package de.obvara.security.validation;

/**
 * The state of a single CRL request.
 */
public interface IVSCRLRequest extends IVSRevocationRequest {

}
