/*
 * Holds the key usage extension as an int bit mask built from the BouncyCastle KeyUsage constants.
 * create reads the DER bit string into that mask. Each addUsage method ORs one flag into it, each
 * isUsage method tests one flag, and getValue encodes the current mask. Both constructors mark the
 * extension critical.
 */
package de.obvara.security.extension.common;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * An extension that holds information about allowable uses of a certificates
 * public key.
 * 
 * This is always classified as critical.
 * 
 */
public class X509ExtensionKeyUsage extends CommonX509Extension {
	static public final String OID = "2.5.29.15"; //$NON-NLS-1$

	static public X509ExtensionKeyUsage create(byte[] data) throws IOException {
		ASN1InputStream in = new ASN1InputStream(data);
		DERBitString usage = DERBitString.getInstance(in.readObject());
		// intValue folds the bit string into an int with the same bit layout the KeyUsage
		// constants use, so the parsed mask can be tested directly with isUsage.
		return new X509ExtensionKeyUsage(usage.intValue());
	}

	/**
	 * Zero means no usage is set, so every isUsage method returns false.
	 */
	private int usage = 0;

	/**
	 * Create a new {@link X509ExtensionKeyUsage} extension
	 */
	public X509ExtensionKeyUsage() {
		super();
		setCritical(true);
	}

	public X509ExtensionKeyUsage(int usage) {
		super();
		setUsage(usage);
		setCritical(true);
	}

	public void addUsageCRLSign() {
		// OR keeps any flags already set, so calling the same add method twice changes nothing.
		setUsage(getUsage() | KeyUsage.cRLSign);
	}

	public void addUsageDataEncipherment() {
		setUsage(getUsage() | KeyUsage.dataEncipherment);
	}

	public void addUsageDecipherOnly() {
		setUsage(getUsage() | KeyUsage.decipherOnly);
	}

	public void addUsageDigitalSignature() {
		setUsage(getUsage() | KeyUsage.digitalSignature);
	}

	public void addUsageEncipherOnly() {
		setUsage(getUsage() | KeyUsage.encipherOnly);
	}

	public void addUsageKeyAgreement() {
		setUsage(getUsage() | KeyUsage.keyAgreement);
	}

	public void addUsageKeyCertSign() {
		setUsage(getUsage() | KeyUsage.keyCertSign);
	}

	public void addUsageKeyEncipherment() {
		setUsage(getUsage() | KeyUsage.keyEncipherment);
	}

	public void addUsageNonRepudiation() {
		setUsage(getUsage() | KeyUsage.nonRepudiation);
	}

	public String getOid() {
		return OID;
	}

	public int getUsage() {
		return usage;
	}

	public byte[] getValue() throws IOException {
		return new KeyUsage(usage).getEncoded(ASN1Encoding.DER);
	}

	protected boolean isUsage(int usage) {
		// True when any bit of the given mask is set. For example, a mask of digitalSignature |
		// keyCertSign still gives true when only keyCertSign is stored.
		return (getUsage() & usage) != 0;
	}

	public boolean isUsageCRLSign() {
		return isUsage(KeyUsage.cRLSign);
	}

	public boolean isUsageDataEncipherment() {
		return isUsage(KeyUsage.dataEncipherment);
	}

	public boolean isUsageDecipherOnly() {
		return isUsage(KeyUsage.decipherOnly);
	}

	public boolean isUsageDigitalSignature() {
		return isUsage(KeyUsage.digitalSignature);
	}

	public boolean isUsageEncipherOnly() {
		return isUsage(KeyUsage.encipherOnly);
	}

	public boolean isUsageKeyAgreement() {
		return isUsage(KeyUsage.keyAgreement);
	}

	public boolean isUsageKeyCertSign() {
		return isUsage(KeyUsage.keyCertSign);
	}

	public boolean isUsageKeyEncipherment() {
		return isUsage(KeyUsage.keyEncipherment);
	}

	public boolean isUsageNonRepudiation() {
		return isUsage(KeyUsage.nonRepudiation);
	}

	/**
	 * Replaces the whole mask and drops any flags added before.
	 */
	public void setUsage(int usage) {
		this.usage = usage;
	}
}
