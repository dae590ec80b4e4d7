/*
 * Wraps a parsed TSTInfo behind the ITimestampInfo getters. The constructor decodes the generation
 * time, the message-imprint hash algorithm with its encoded parameters, and the TSA name once, and
 * caches them in fields. The other getters read the wrapped TSTInfo on every call and return null
 * when an optional element is absent. parse builds an instance from encoded bytes.
 */
package de.obvara.security.timestamp.common;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.timestamp.ITimestampInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * Simplified, typesafe access to the attributes of a timestamp context.
 * <p>
 * The facade is built around the
 * {@link TSTInfo}.
 */
public class TimestampInfo implements ITimestampInfo {

	/**
	 * Reads only the first ASN.1 object from the bytes and builds the TSTInfo from it. Malformed
	 * bytes make readObject throw IOException.
	 */
	public static ITimestampInfo parse(byte[] timestampTokenInfoEnc)
			throws GeneralSecurityException, IOException {
		ASN1InputStream input = new ASN1InputStream(timestampTokenInfoEnc);
		ASN1Primitive object = input.readObject();
		TSTInfo timestampTokenInfo = TSTInfo.getInstance(object);
		return new TimestampInfo(timestampTokenInfo);
	}

	/**
	 * Source for every getter whose value is not cached in the fields below.
	 */
	private TSTInfo info;

	/**
	 * These four fields are set only by the constructor and stay null when the matching TSTInfo
	 * element is absent.
	 */
	private Date genTime;

	private AlgorithmIdentifier imprintAlgorithm;

	private byte[] imprintAlgorithmParams;

	private X500Principal tsa;

	/**
	 * Creates a new <code>TimestampInfo</code> instance.
	 * 
	 * @param info
	 *            The timestamp structure to access via typesafe API.
	 * @throws GeneralSecurityException
	 */
	public TimestampInfo(TSTInfo info) throws GeneralSecurityException {
		super();
		this.info = info;
		try {
			ASN1GeneralizedTime time = this.info.getGenTime();
			if (time != null) {
				this.genTime = time.getDate();
			}
			MessageImprint imprint = this.info.getMessageImprint();
			if ((imprint != null) && (imprint.getHashAlgorithm() != null)) {
				// The hash algorithm is re-encoded in DER and parsed into the de.obvara
				// AlgorithmIdentifier, which supplies both the OID and the encoded parameters.
				byte[] algEnc = imprint.getHashAlgorithm().getEncoded(
						ASN1Encoding.DER);
				this.imprintAlgorithm = (AlgorithmIdentifier) ASN1BasedTools
						.create(AlgorithmIdentifier.FACTORY, algEnc);
				if (this.imprintAlgorithm != null) {
					this.imprintAlgorithmParams = this.imprintAlgorithm
							.getParametersEncoded();
				}
			}
			if (this.info.getTsa() != null) {
				// The TSA GeneralName is re-encoded, parsed, and converted to an X500Principal by
				// CertificateTools.parsePrincipal.
				GeneralName name = (GeneralName) ASN1BasedTools.create(
						GeneralName.FACTORY, this.info.getTsa().getEncoded());
				this.tsa = CertificateTools.parsePrincipal(name);
			}
		} catch (ParseException e) {
			// ParseException becomes a GeneralSecurityException without a cause, and IOException
			// becomes a CertificateException carrying it. Since CertificateException extends
			// GeneralSecurityException, callers see only the declared type.
			throw new GeneralSecurityException(
					"invalid data structure in timestamp!");
		} catch (IOException e) {
			throw new CertificateException(
					"invalid data structure in timestamp!", e);
		}
	}

	@Override
	public BigInteger getAccuracyMicros() {
		// Each accuracy getter returns null when the Accuracy element or that one field is absent,
		// and otherwise reads the integer as unsigned through getPositiveValue.
		Accuracy accuracy = this.info.getAccuracy();
		if (accuracy == null) {
			return null;
		}
		ASN1Integer num = accuracy.getMicros();
		if (num == null) {
			return null;
		}
		return num.getPositiveValue();
	}

	@Override
	public BigInteger getAccuracyMillis() {
		Accuracy accuracy = this.info.getAccuracy();
		if (accuracy == null) {
			return null;
		}
		ASN1Integer num = accuracy.getMillis();
		if (num == null) {
			return null;
		}
		return num.getPositiveValue();
	}

	@Override
	public BigInteger getAccuracySeconds() {
		Accuracy accuracy = this.info.getAccuracy();
		if (accuracy == null) {
			return null;
		}
		ASN1Integer num = accuracy.getSeconds();
		if (num == null) {
			return null;
		}
		return num.getPositiveValue();
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		// Collects the dotted OIDs of extensions marked critical. Without an extension block it
		// returns an empty set, never null.
		Set ret = new HashSet();
		Extensions extensions = this.info.getExtensions();
		if (extensions != null) {
			Enumeration enum1 = extensions.oids();
			while (enum1.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) enum1
						.nextElement();
				Extension attr = extensions.getExtension(oid);
				if (attr != null && attr.isCritical()) {
					ret.add(oid.getId());
				}
			}
		}
		return ret;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return this.info.getEncoded(ASN1Encoding.DER);
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		Extensions extensions = this.info.getExtensions();
		if (extensions == null) {
			return null;
		}
		// The OID string is parsed by the ASN1ObjectIdentifier constructor, which throws
		// IllegalArgumentException for a malformed OID.
		Extension extension = extensions
				.getExtension(new ASN1ObjectIdentifier(oid));
		if (extension == null) {
			return null;
		}
		try {
			// Returns the DER encoding of the extnValue OCTET STRING, tag and length included, or
			// null when there are no extensions or none with this OID.
			return extension.getExtnValue().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			// Rethrown unchecked because the interface method declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public Date getGenTime() {
		return this.genTime;
	}

	public TSTInfo getInfo() {
		return this.info;
	}

	@Override
	public String getMessageImprintAlgorithmName() {
		// Falls back to the OID string when SignatureAlgorithm knows no name for it.
		String name = SignatureAlgorithm
				.getHashAlgorithmName(getMessageImprintAlgorithmOID());
		if (name != null) {
			return name;
		}
		return getMessageImprintAlgorithmOID();
	}

	@Override
	public String getMessageImprintAlgorithmOID() {
		if (this.imprintAlgorithm == null) {
			return null;
		}
		return this.imprintAlgorithm.getAlgorithm();
	}

	@Override
	public byte[] getMessageImprintAlgorithmParams() {
		return this.imprintAlgorithmParams;
	}
	
	@Override
	public byte[] getMessageImprintHash() {
		MessageImprint imprint = this.info.getMessageImprint();
		if (imprint == null) {
			return null;
		}
		return imprint.getHashedMessage(); 
	}

	@Override
	public BigInteger getNonce() {
		ASN1Integer num = this.info.getNonce();
		if (num == null) {
			return null;
		}
		// Unlike the serial number and the accuracy fields, the nonce is read with getValue, which
		// means as a signed integer.
		return num.getValue();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		Set ret = new HashSet();
		Extensions extensions = this.info.getExtensions();
		if (extensions != null) {
			Enumeration enum1 = extensions.oids();
			while (enum1.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) enum1
						.nextElement();
				Extension attr = extensions.getExtension(oid);
				if (attr != null && !attr.isCritical()) {
					ret.add(oid.getId());
				}
			}
		}
		return ret;
	}

	@Override
	public Boolean getOrdering() {
		ASN1Boolean bool = this.info.getOrdering();
		if (bool == null) {
			return null;
		}
		return new Boolean(bool.isTrue());
	}

	@Override
	public String getPolicy() {
		ASN1ObjectIdentifier identifier = this.info.getPolicy();
		if (identifier == null) {
			return null;
		}
		return identifier.getId();
	}

	@Override
	public BigInteger getSerialNumber() {
		ASN1Integer num = this.info.getSerialNumber();
		if (num == null) {
			return null;
		}
		// Read as unsigned, so a serial number with its high bit set still comes back
		// non-negative.
		return num.getPositiveValue();
	}

	@Override
	public X500Principal getTsa() {
		return this.tsa;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		// Returns true whenever at least one critical extension is present, because no critical
		// extension counts as supported here.
		Set oids = getCriticalExtensionOIDs();
		return (oids != null) && !oids.isEmpty();
	}

}
