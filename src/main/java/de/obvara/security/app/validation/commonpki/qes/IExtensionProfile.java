package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.commonpki.qes.IExtensionProfileSet.Requirement;

/**
 * The profile of one certificate extension: whether it is to be marked critical
 * and whether it is to be generated and processed.
 */
public interface IExtensionProfile {

	public Requirement getCritical();

	public String getName();

	/**
	 * The OID is the key the profile set uses to look a profile up.
	 */
	public String getOid();

	public Requirement getSupportGen();

	public Requirement getSupportProc();

}
