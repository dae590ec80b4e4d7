/*
 * Qualification state of a certificate that adds no members to IVSQualification.
 */
package de.obvara.security.validation;

public interface IVSQCState extends IVSQualification {

}
