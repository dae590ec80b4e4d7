/*
 * Builds the basic constraints extension value from a CA flag and a path length, where -1 means no
 * limit. create parses an encoded value, and getValue encodes DER. Instances start out critical.
 */
package de.obvara.security.extension.common;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.BasicConstraints;

/**
 * The basic constraints extension: whether the subject is a CA and the maximum path length.
 * Always critical.
 */
public class X509ExtensionBasicConstraints extends CommonX509Extension {

	static public final String OID = "2.5.29.19"; //$NON-NLS-1$

	static public X509ExtensionBasicConstraints create(byte[] data) throws IOException {
		BasicConstraints bc = BasicConstraints.getInstance(ASN1Primitive.fromByteArray(data));
		X509ExtensionBasicConstraints result = new X509ExtensionBasicConstraints();
		result.setCA(bc.isCA());
		// An absent path length constraint maps to -1, the no-limit marker.
		result.setPathLength(bc.getPathLenConstraint() == null ? -1 : bc.getPathLenConstraint().intValue());
		return result;
	}

	private boolean ca = false;

	/**
	 * -1 for no limit.
	 */
	private int pathLength = -1;

	public X509ExtensionBasicConstraints() {
		super();
		// Criticality is set here, in the constructor both others reach, and setCritical can still
		// change it.
		setCritical(true);
	}

	public X509ExtensionBasicConstraints(boolean ca, int pathLength) {
		this();
		this.ca = ca;
		this.pathLength = pathLength;
	}

	@Override
	public String getOid() {
		return OID;
	}

	public int getPathLength() {
		return pathLength;
	}

	@Override
	public byte[] getValue() throws IOException {
		BasicConstraints bc;
		// The path length is encoded only for a CA with a non-negative length. For example, (true,
		// 0) encodes pathLen 0, (true, -1) encodes no limit, and (false, 3) drops the 3.
		if (ca && pathLength >= 0) {
			bc = new BasicConstraints(pathLength);
		} else {
			bc = new BasicConstraints(ca);
		}
		// The constraints are returned as DER bytes.
		return bc.getEncoded(ASN1Encoding.DER);
	}

	public boolean isCA() {
		return ca;
	}

	public void setCA(boolean ca) {
		this.ca = ca;
	}

	public void setPathLength(int pathLength) {
		this.pathLength = pathLength;
	}
}
