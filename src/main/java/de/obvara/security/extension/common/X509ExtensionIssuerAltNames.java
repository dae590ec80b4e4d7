/*
 * Holds the issuer alternative name extension as a list of general names, marked non-critical.
 * create parses the value into a list, addName appends to it, and getValue encodes the current
 * list.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * An extension to hold "issuer alternative names" - different ways to identify
 * the issuer.
 * <p>
 * 
 */
public class X509ExtensionIssuerAltNames extends CommonX509Extension {
	static public final String OID = "2.5.29.18"; //$NON-NLS-1$

	static public X509ExtensionIssuerAltNames create(byte[] data)
			throws IOException {
		GeneralNames names = GeneralNames.getInstance(ASN1Tools
				.create(data));
		// The array-backed list is copied into an ArrayList so that addName can still append to
		// it.
		return new X509ExtensionIssuerAltNames(new ArrayList<GeneralName>(Arrays.asList(names.getNames())));
	}

	private final List<GeneralName> names;

	/**
	 * Create a new {@link X509ExtensionIssuerAltNames} extension
	 */
	public X509ExtensionIssuerAltNames() {
		this(new ArrayList<GeneralName>());
	}

	/**
	 * Keeps the given list itself, and getNames returns that same list, so changes made on either
	 * side show up in getValue.
	 */
	public X509ExtensionIssuerAltNames(List<GeneralName> names) {
		super();
		this.names = names;
		setCritical(false);
	}

	public void addName(int type, String name) {
		getNames().add(new GeneralName(type, name));
	}

	public List<GeneralName> getNames() {
		return names;
	}

	public String getOid() {
		return OID;
	}

	public byte[] getValue() throws IOException {
		GeneralName[] nn = getNames().toArray(
				new GeneralName[getNames().size()]);
		return new GeneralNames(nn).getEncoded();
	}
}
