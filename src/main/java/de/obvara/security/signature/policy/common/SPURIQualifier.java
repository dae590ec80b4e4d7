/*
 * Carries a policy document URI as a qualifier. The URI is returned both as the string value and
 * by getURI, the OID is a fixed constant, and the label comes from the package message bundle.
 */
package de.obvara.security.signature.policy.common;

/**
 * The plain {@link ISPURIQualifier}.
 */
public class SPURIQualifier extends CommonQualifier implements ISPURIQualifier {

	public static final String OID = "1.2.840.113549.1.9.16.5.1"; //$NON-NLS-1$

	private static final de.obvara.tools.message.IMessageBundle Msg = PACKAGE.Messages;

	private final String uri;

	public SPURIQualifier(String uri) {
		super();
		this.uri = uri;
	}

	@Override
	public String getLabel() {
		return Msg.getString("SPURIQualifier.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return OID;
	}

	@Override
	public String getStringValue() {
		return uri;
	}

	@Override
	public String getURI() {
		return uri;
	}

}
