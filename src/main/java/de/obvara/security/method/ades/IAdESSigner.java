/*
 * String keys under which AdES signing options are stored in an argument map; AdESSignerTools
 * reads them and converts the values.
 */
package de.obvara.security.method.ades;

public interface IAdESSigner {

	public static final String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates";

	public static final String ARG_INCLUDECERTIFICATES = "includeCertificates";

	/**
	 * When this flag is true, AdESSignerTools uses depth SIGNER and ignores includeRevocationInfo.
	 */
	public static final String ARG_INCLUDEOCSP = "includeOcsp";

	public static final String ARG_INCLUDEREVOCATIONINFO = "includeRevocationInfo";

	public static final String ARG_REVOCATIONINFOTYPE = "revocationInfoType";

	public static final String ARG_SIGNER = "signer";

	public static final String ARG_TIMESTAMPDEVICE = "timestampDevice";

	public static final String ARG_SIGNATUREPOLICY = "signaturePolicy";

	public static final String ARG_COMMITMENTTYPE = "commitmentType";

}
