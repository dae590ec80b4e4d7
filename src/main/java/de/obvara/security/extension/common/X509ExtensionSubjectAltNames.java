/*
 * Holds the subject alternative name extension as a mutable list of general names. create parses
 * the value into that list, and addName and removeName edit it. getName finds an entry by tag, and
 * getValue encodes whatever the list holds at call time.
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
 * An extension to hold alternative {@link X500PrincipalName names} for a
 * {@link X509Certificate}.
 * <p>
 * 
 */
public class X509ExtensionSubjectAltNames extends CommonX509Extension {
	static public final String OID = "2.5.29.17"; //$NON-NLS-1$

	static public X509ExtensionSubjectAltNames create(byte[] data)
			throws IOException {
		GeneralNames names = GeneralNames.getInstance(ASN1Tools
				.create(data));
		// Copied into an ArrayList because the array-backed list from Arrays.asList cannot grow.
		return new X509ExtensionSubjectAltNames(new ArrayList<GeneralName>(Arrays.asList(names.getNames())));
	}

	private final List<GeneralName> names;

	/**
	 * Create a new {@link X509ExtensionSubjectAltNames} extension
	 */
	public X509ExtensionSubjectAltNames() {
		this(new ArrayList<GeneralName>());
	}

	/**
	 * Create a new {@link X509ExtensionSubjectAltNames} extension with initial names
	 */
	public X509ExtensionSubjectAltNames(List<GeneralName> names) {
		super();
		this.names = names;
	}

	public void addName(int type, String name) {
		getNames().add(new GeneralName(type, name));
	}
	
	/**
	 * Returns the first entry with the given tag number, or null when none has it. Later names
	 * with the same tag are not reached.
	 */
	public GeneralName getName(int type) {
		for (GeneralName n : getNames()) {
			if (n.getTagNo()==type) {
				return n;
			}
		}
		return null;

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

	public void removeName(int type) {
		// Iterates a copy so entries can be removed from the live list without breaking the loop.
		// Every entry with the tag is removed.
		for (GeneralName n : new ArrayList<GeneralName>(getNames())) {
			if (n.getTagNo()==type) {
				names.remove(n);
			}
		}
	}
}
