/*
 * Registers the same XMLDSig services as its superclass under another provider name, but swaps the
 * KeyInfoFactory. EC public keys are written and read as RFC 4050 ECDSAKeyValue elements, while
 * every other key and KeyInfo structure goes to the Santuario DOM factory. The superclass
 * constructor asks getKeyInfoFactoryClass which class to register, and that is how the override
 * takes effect. ECKeyValueRFC4050 resolves the key's named curve when it is constructed, then
 * writes or parses the curve URN and the X and Y coordinates.
 */
package org.apache.jcp.xml.dsig.internal.dom;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.PGPData;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XML digital signature provider for XAdES signatures with RFC 4050 key values: like
 * {@link ISXMLDSigRI}, but the KeyValue of an elliptic curve key is written as an RFC 4050
 * {@code ECDSAKeyValue} (named curve URN and decimal X/Y) instead of the XMLDSig 1.1
 * {@code ECKeyValue}.
 */
public class ISXMLDSigRIRFC4050 extends ISXMLDSigRI {

	private static final long serialVersionUID = 1L;

	public static final ISXMLDSigRIRFC4050 INSTANCE = new ISXMLDSigRIRFC4050();

	/**
	 * Namespace of every element the ECDSAKeyValue writes and looks for.
	 */
	static final String NS_RFC4050 = "http://www.w3.org/2001/04/xmldsig-more#";

	static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Passes only a name and a description; the superclass constructor fills the service table.
	 */
	public ISXMLDSigRIRFC4050() {
		super("ISXMLDSigRFC4050", "XMLDSig with RFC 4050 ECDSA key values (DOM XMLSignatureFactory; "
				+ "DOM KeyInfoFactory; C14N, Base64, Enveloped, XPath, XPath2, XSLT TransformServices)");
	}

	/**
	 * Runs from the superclass constructor before this class's fields are set, so it must not
	 * depend on instance state. Returning a constant class meets that.
	 */
	@Override
	protected Class<?> getKeyInfoFactoryClass() {
		return KeyInfoFactoryRFC4050.class;
	}

	/**
	 * The Santuario DOM KeyInfoFactory, making RFC 4050 key values for EC keys.
	 */
	public static class KeyInfoFactoryRFC4050 extends KeyInfoFactory {

		private final DOMKeyInfoFactory delegate = new DOMKeyInfoFactory();

		@Override
		public KeyValue newKeyValue(PublicKey key) throws KeyException {
			// Only EC keys get the RFC 4050 form; any other key keeps the delegate's KeyValue.
			if (key instanceof ECPublicKey) {
				return new ECKeyValueRFC4050((ECPublicKey) key);
			}
			return delegate.newKeyValue(key);
		}

		/**
		 * This and the remaining factory methods pass straight to the delegate, so KeyInfo,
		 * X509Data and the other structures look as they do with the superclass.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		public KeyInfo newKeyInfo(List content) {
			return delegate.newKeyInfo(content);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public KeyInfo newKeyInfo(List content, String id) {
			return delegate.newKeyInfo(content, id);
		}

		@Override
		public KeyName newKeyName(String name) {
			return delegate.newKeyName(name);
		}

		@Override
		public PGPData newPGPData(byte[] keyId) {
			return delegate.newPGPData(keyId);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public PGPData newPGPData(byte[] keyId, byte[] keyPacket, List other) {
			return delegate.newPGPData(keyId, keyPacket, other);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public PGPData newPGPData(byte[] keyPacket, List other) {
			return delegate.newPGPData(keyPacket, other);
		}

		@Override
		public RetrievalMethod newRetrievalMethod(String uri) {
			return delegate.newRetrievalMethod(uri);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public RetrievalMethod newRetrievalMethod(String uri, String type, List transforms) {
			return delegate.newRetrievalMethod(uri, type, transforms);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public X509Data newX509Data(List content) {
			return delegate.newX509Data(content);
		}

		@Override
		public X509IssuerSerial newX509IssuerSerial(String issuerName, BigInteger serialNumber) {
			return delegate.newX509IssuerSerial(issuerName, serialNumber);
		}

		@Override
		public boolean isFeatureSupported(String feature) {
			return delegate.isFeatureSupported(feature);
		}

		@Override
		public URIDereferencer getURIDereferencer() {
			return delegate.getURIDereferencer();
		}

		@Override
		public KeyInfo unmarshalKeyInfo(XMLStructure xmlStructure) throws MarshalException {
			return delegate.unmarshalKeyInfo(xmlStructure);
		}
	}

	/**
	 * An EC public key as RFC 4050 {@code ECDSAKeyValue}: the named curve as
	 * {@code urn:oid:} URN and the point coordinates as decimal prime field elements.
	 */
	static class ECKeyValueRFC4050 extends DOMKeyValue<ECPublicKey> {

		private final String curveOid;

		ECKeyValueRFC4050(ECPublicKey key) throws KeyException {
			super(key);
			// Resolved up front, so a key without a named curve fails when the key value is
			// created, not later when it is marshalled.
			curveOid = namedCurveOid(key);
		}

		private static String namedCurveOid(ECPublicKey key) throws KeyException {
			try {
				// Reads the algorithm parameters of the encoded key. For a named curve they are an
				// object identifier, and its dotted string is returned. Absent parameters surface
				// as a runtime exception and are reported as unreadable.
				ASN1Primitive parameters = SubjectPublicKeyInfo.getInstance(key.getEncoded()).getAlgorithm()
						.getParameters().toASN1Primitive();
				if (parameters instanceof ASN1ObjectIdentifier) {
					return ((ASN1ObjectIdentifier) parameters).getId();
				}
			} catch (RuntimeException e) {
				throw new KeyException("cannot read the curve of the EC key", e);
			}
			// Reached for explicitly encoded curve parameters, which have no OID to put in the
			// URN.
			throw new KeyException("RFC 4050 key values need a named curve");
		}

		@Override
		void marshalPublicKey(Node parent, Document doc, String dsPrefix, DOMCryptoContext context)
				throws MarshalException {
			ECPublicKey key;
			try {
				// getPublicKey declares KeyException, which is rethrown as the MarshalException
				// this method may throw.
				key = (ECPublicKey) getPublicKey();
			} catch (KeyException e) {
				throw new MarshalException(e);
			}
			Element value = doc.createElementNS(NS_RFC4050, "ECDSAKeyValue");
			// Declares the default namespace and the xsi prefix on the element itself. This makes
			// the unprefixed children resolve to the RFC 4050 namespace and binds the prefix of
			// the xsi:type attributes below.
			value.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", NS_RFC4050);
			value.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", NS_XSI);
			Element domain = doc.createElementNS(NS_RFC4050, "DomainParameters");
			Element curve = doc.createElementNS(NS_RFC4050, "NamedCurve");
			// The URN is the dotted OID behind the urn:oid: prefix, which unmarshalKeyValue strips
			// again.
			curve.setAttributeNS(null, "URN", "urn:oid:" + curveOid);
			domain.appendChild(curve);
			value.appendChild(domain);
			Element publicKey = doc.createElementNS(NS_RFC4050, "PublicKey");
			publicKey.appendChild(fieldElement(doc, "X", key.getW().getAffineX()));
			publicKey.appendChild(fieldElement(doc, "Y", key.getW().getAffineY()));
			value.appendChild(publicKey);
			parent.appendChild(value);
		}

		private static Element fieldElement(Document doc, String name, BigInteger value) {
			Element element = doc.createElementNS(NS_RFC4050, name);
			element.setAttributeNS(null, "Value", value.toString());
			element.setAttributeNS(NS_XSI, "xsi:type", "PrimeFieldElemType");
			return element;
		}

		@Override
		ECPublicKey unmarshalKeyValue(Element kvtElem) throws MarshalException {
			try {
				// Searches all descendants and takes the first match. A missing element gives null
				// from item(0), which is checked just below.
				Element curve = (Element) kvtElem.getElementsByTagNameNS(NS_RFC4050, "NamedCurve").item(0);
				Element x = (Element) kvtElem.getElementsByTagNameNS(NS_RFC4050, "X").item(0);
				Element y = (Element) kvtElem.getElementsByTagNameNS(NS_RFC4050, "Y").item(0);
				if (curve == null || x == null || y == null) {
					throw new MarshalException("incomplete ECDSAKeyValue");
				}
				String urn = curve.getAttributeNS(null, "URN");
				// Strips the eight-character urn:oid: prefix, so urn:oid:1.2.3 gives 1.2.3. A URN
				// without the prefix is passed on unchanged as the curve name.
				String oid = urn.startsWith("urn:oid:") ? urn.substring(8) : urn;
				AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
				// The JCA provider maps the OID to full curve parameters; an unknown curve fails
				// here.
				parameters.init(new ECGenParameterSpec(oid));
				ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
				// Parses the decimal Value attributes. An absent attribute comes back as an empty
				// string, fails as a number and ends as an invalid key value.
				ECPoint point = new ECPoint(new BigInteger(x.getAttributeNS(null, "Value")),
						new BigInteger(y.getAttributeNS(null, "Value")));
				return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
			} catch (MarshalException e) {
				throw e;
			} catch (Exception e) {
				throw new MarshalException("invalid ECDSAKeyValue", e);
			}
		}
	}
}
