/*
 * Splits a certificate reference byte string into country code, holder mnemonic and sequence
 * number, or builds one from the three parts, and joins them back into bytes with ISO-8859-1.
 * Equality and hashing both work on that re-joined encoding.
 */
package de.obvara.tr3110.asn1;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CertificateReference {

	private String countryCode = "";

	private String holderMnemonic = "";

	private String sequenceNumber = "";

	private int hash;

	public CertificateReference(byte[] data) {
		// ISO-8859-1 gives one char per byte, so string indexes equal byte offsets.
		String key = new String(data, StandardCharsets.ISO_8859_1);
		if (key.length() >= 2) {
			countryCode = key.substring(0, 2);
		}
		// Example: "XXHOLD00001" (11 bytes) gives "XX", "HOLD" and "00001". Inputs of 2 to 6 bytes
		// keep only the country code, and shorter ones leave all three parts empty.
		if (key.length() >= 7) {
			holderMnemonic = key.substring(2, key.length() - 5);
			sequenceNumber = key.substring(key.length() - 5);
		}
	}

	/**
	 * @param code
	 * @param mnemonic
	 * @param seqnum
	 * @throws IOException
	 */
	public CertificateReference(String code, String mnemonic, String seqnum) throws IOException {
		countryCode = code;
		holderMnemonic = mnemonic;
		sequenceNumber = seqnum;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertificateReference)) {
			return false;
		}
		// Compares the concatenated parts, so references split differently but with the same bytes
		// are equal.
		return Arrays.equals(getEncoded(), ((CertificateReference) obj).getEncoded());
	}

	public String getCountryCode() {
		return countryCode;
	}

	public byte[] getEncoded() {
		String s = countryCode + holderMnemonic + sequenceNumber;
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public String getHolderMnemonic() {
		return holderMnemonic;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	@Override
	public int hashCode() {
		// Same 31-multiplier sum as String.hashCode but over signed bytes, cached in hash since
		// the fields have no setters. An encoding that hashes to 0 is recomputed on each call.
		int h = hash;
		if (h == 0) {
			byte[] val = getEncoded();

			for (int i = 0; i < val.length; i++) {
				h = 31 * h + val[i];
			}
			hash = h;
		}
		return h;
	}

	@Override
	public String toString() {
		return countryCode + "-" + holderMnemonic + "-" + sequenceNumber;
	}
}
