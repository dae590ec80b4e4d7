/*
 * Builds two public key entries with the same inner structure, one plain and one under implicit
 * tag [0]. Their DER bytes are concatenated into one array, as a directory file holds them back to
 * back. PKCS15Tools.parseObjects splits that array into primitives. Each primitive goes to
 * PublicKeyObject.FACTORY, which must choose the RSA form for the untagged entry and
 * PublicKeyObjectAny for the tagged one, while reading the label from both.
 */
package de.obvara.security.smartcard.pkcs15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.jupiter.api.Test;

/**
 * Parses the entries of a public key directory (EF.PuKD): an untagged entry is an RSA key, a
 * tagged choice (here publicECKey [0]) another key type.
 */
class PublicKeyObjectTest {

	/**
	 * An entry is a sequence of three parts: a sequence holding the label, a sequence of an octet
	 * string and a bit string, and an explicit [1] around a sequence holding a path. Both keys
	 * share this shape, so only the outer tag tells them apart.
	 */
	private static DERSequence key(String label) {
		return new DERSequence(new ASN1Encodable[] { new DERSequence(new DERUTF8String(label)),
				new DERSequence(new ASN1Encodable[] { new DEROctetString(new byte[] { 0x45 }),
						new DERBitString(new byte[] { 0x04 }, 0) }),
				new DERTaggedObject(true, 1, new DERSequence(new DERSequence(new DEROctetString(new byte[] {
						0x3F, 0x00, 0x50, 0x15 })))) });
	}

	@Test
	void taggedChoiceIsParsedAsOtherKeyType() throws Exception {
		byte[] rsa = key("RSA key").getEncoded();
		// false means implicit tagging: [0] replaces the outer SEQUENCE tag instead of wrapping
		// it, giving the choice form the factory must read as a non-RSA key.
		byte[] ec = new DERTaggedObject(false, 0, key("EC key")).getEncoded();
		byte[] pukd = new byte[rsa.length + ec.length];
		System.arraycopy(rsa, 0, pukd, 0, rsa.length);
		System.arraycopy(ec, 0, pukd, rsa.length, ec.length);
		List<ASN1Primitive> entries = PKCS15Tools.parseObjects(pukd);

		PublicKeyObject rsaKey = PublicKeyObject.FACTORY.create(entries.get(0));
		assertTrue(rsaKey.isRSA());
		assertEquals("RSA key", rsaKey.getLabel());

		PublicKeyObject ecKey = PublicKeyObject.FACTORY.create(entries.get(1));
		assertEquals(PublicKeyObjectAny.class, ecKey.getClass());
		assertFalse(ecKey.isRSA());
		assertEquals("EC key", ecKey.getLabel());
	}
}
