/*
 * Holds the extended key usage extension as a list of purpose identifiers in dotted string form.
 * create parses the DER value into that list, and addUsage and setUsage change it. getValue turns
 * each string back into an object identifier and encodes the whole list as DER.
 */
package de.obvara.security.extension.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class X509ExtensionExtendedKeyUsage extends CommonX509Extension {
	static public final String OID = "2.5.29.37"; //$NON-NLS-1$

	static public X509ExtensionExtendedKeyUsage create(byte[] data)
			throws IOException {
		ASN1InputStream in = new ASN1InputStream(data);
		ExtendedKeyUsage k = ExtendedKeyUsage.getInstance(in.readObject());
		List<String> list = new ArrayList<String>();
		KeyPurposeId[] purposeIds = k.getUsages();
		for (KeyPurposeId purposeId : purposeIds) {
			list.add(purposeId.getId());
		}
		return new X509ExtensionExtendedKeyUsage(list);
	}

	private List<String> usage = new ArrayList<String>();

	/**
	 * Create a new {@link X509ExtensionExtendedKeyUsage} extension
	 */
	public X509ExtensionExtendedKeyUsage() {
		super();
	}

	/**
	 * Copies the given entries, so later changes to the caller's list do not reach this extension.
	 */
	public X509ExtensionExtendedKeyUsage(List<String> usages) {
		usage.addAll(usages);
	}

	public void addUsage(String oid) {
		usage.add(oid);
	}

	public String getOid() {
		return OID;
	}

	/**
	 * Returns a copy, so callers must use addUsage or setUsage to change the stored list.
	 */
	public List<String> getUsage() {
		return new ArrayList<String>(usage);
	}

	public byte[] getValue() throws IOException {
		Vector<KeyPurposeId> jUsage = new Vector<KeyPurposeId>();
		List<String> uu = getUsage();
		for (String u : uu) {
			jUsage.add(KeyPurposeId.getInstance(new org.bouncycastle.asn1.ASN1ObjectIdentifier(u)));
		}
		ExtendedKeyUsage ku = new ExtendedKeyUsage(jUsage);
		return ku.getEncoded(ASN1Encoding.DER);
	}

	/**
	 * Keeps the given list itself rather than a copy, unlike the list constructor.
	 */
	public void setUsage(List<String> usage) {
		this.usage = usage;
	}

}
