package de.obvara.security.ocsp.common;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;

public class OCSPResponse implements IOCSPResponse, IAdapterSupport {

	public static final ILogger Log = PACKAGE.Log;

	/**
	 * Get the digester data from a public key.
	 * <p>
	 * In constrast to the JCA the relevant subset of a public-key is defined as
	 * the signatures/hashvalues of the certificate to be checked.
	 * 
	 * @param publicKey
	 *            [PublicKey] The public key to retrieve the digester data
	 *            value.
	 * 
	 * @return [byte[]] The digester data value.
	 * @throws IOException
	 */
	static public byte[] getDigesterData(PublicKey publicKey)
			throws IOException {
		// To find the matching key from the OCSP I need the BIT STRING
		// contents
		// of the SEQUENCE in case for RSA, may not work for DSA.
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo
				.getInstance(new ASN1InputStream(publicKey.getEncoded())
						.readObject());
		// Only the key's BIT STRING contents are hashed, which is how the issuer key hash is
		// matched in match.
		return spki.getPublicKeyData().getBytes();
	}

	private final BasicOCSPResp resp;

	private final SingleResp[] responses;

	public OCSPResponse(BasicOCSPResp resp) {
		super();
		this.resp = resp;
		// The single responses are cached once, because getSingleResult and isAllCertificatesGood
		// walk them repeatedly.
		this.responses = resp.getResponses();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OCSPResponse)) {
			return false;
		}
		OCSPResponse other = (OCSPResponse) obj;
		return resp.equals(other.resp);
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (BasicOCSPResp.class == adapter) {
			return (T) getResp();
		}
		return null;
	}

	public Date getArchiveCutoff() {
		// The id_pkix_ocsp_archive_cutoff extension, when present, defines the
		// date of certificate expiration that
		// should be used by an OCSP Client when assessing the validity of the
		// OCSP signing certificate. In requests
		// it is an indication as to how long a responder is required to
		// continue to make response information
		// available in responses. In responses it indicates the value which was
		// used in the assessment of the status
		// of the OCSP signing certificate. The cutoff time for when archived
		// OCSP information is deemed unavailable is
		// also called background revocation.
		//
		// The value for this extension is represented as GeneralizedTime. In
		// responses where this extension is present
		// and the responder claims knowledge of the OCSP signing certificate
		// then the value of this extension indicates
		// the earliest time at which the signing certificate is known to have
		// expired.
		//
		// id-pkix-ocsp-archive-cutoff OBJECT IDENTIFIER ::= { iso(1)
		// identified-organization(3) dod(6) internet(1)
		// security(5) mechanisms(5) pkix(7) ad(48) ocsp(1) 6 }
		// ArchiveCutoff ::= GeneralizedTime
		//
		try {
			// The extension is absent when this is null, and a null result means no archive cutoff
			// is present.
			ASN1GeneralizedTime gt = ASN1GeneralizedTime
					.getInstance(CertificateTools.getExtensionValue(this,
							"1.3.6.1.5.5.7.48.1.6"));
			if (gt == null) {
				return null;
			}
			return gt.getDate();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		} catch (ParseException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		// A parse or decode failure is logged and treated as if the extension were absent.
		return null;
	}

	public IX509PublicKeyCertificate[] getCertificates()
			throws CertificateException, IOException {
		return CertificateTools.wrapCertificateHolders(getResp().getCerts());
	}

	public Set<String> getCriticalExtensionOIDs() {
		Set<String> result = new HashSet<String>();
		// Each OID is converted to its dotted string form to satisfy the X509Extension contract.
		for (Object oid : resp.getCriticalExtensionOIDs()) {
			result.add(((ASN1ObjectIdentifier) oid).getId());
		}
		return result;
	}

	public byte[] getEncoded() throws IOException {
		BasicOCSPResp resp2 = getResp();
		if (resp2 == null) {
			return null;
		}
		return resp2.getEncoded();
	}

	public byte[] getExtensionValue(String oid) {
		try {
			Extension ext = resp.getExtension(new ASN1ObjectIdentifier(oid));
			if (ext == null) {
				return null;
			}
			// Returns the DER encoding of the OCTET STRING wrapping the value, not the raw value
			// itself.
			return ext.getExtnValue().getEncoded("DER");

		} catch (IOException e) {
			// can't happen
			throw new RuntimeException(e);
		}
	}

	public Object getImpl() {
		return getResp();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		Set<String> result = new HashSet<String>();
		for (Object oid : resp.getNonCriticalExtensionOIDs()) {
			result.add(((ASN1ObjectIdentifier) oid).getId());
		}
		return result;
	}

	public Date getProducedAt() {
		BasicOCSPResp resp2 = getResp();
		if (resp2 == null) {
			return null;
		}
		return resp2.getProducedAt();
	}

	public String getReponderId() {
		BasicOCSPResp resp2 = getResp();
		if (resp2 == null) {
			return null;
		}
		RespID respID = resp2.getResponderId();
		if (respID == null) {
			return null;
		}
		ResponderID baseResponderId = respID.toASN1Primitive();
		if (baseResponderId == null) {
			return null;
		}
		ASN1TaggedObject to = ASN1TaggedObject
				.getInstance(baseResponderId.toASN1Primitive());
		if (to == null) {
			return null;
		}
		// In a ResponderID, tag 1 is the responder's name and tag 2 is the SHA-1 hash of its key.
		switch (to.getTagNo()) {
		case 1:
			return X509Name.getInstance(to.getObject()).toString();
		case 2:
			DEROctetString oct = (DEROctetString) DEROctetString
					.getInstance(to.getObject());
			try {
				return HexTools.bytesToHexString(ASN1Tools
						.getASN1OctetStringOctets(oct.getOctets()));
			} catch (IOException e) {
				// A key hash that cannot be decoded is shown as a placeholder instead of failing.
				return "???";
			}
		default:
			return null;
		}
	}

	public BasicOCSPResp getResp() {
		return resp;
	}

	public byte[] getSignature() {
		BasicOCSPResp resp2 = getResp();
		if (resp2 == null) {
			return null;
		}
		return resp2.getSignature();
	}

	public String getSignatureAlgorithm() {
		BasicOCSPResp resp2 = getResp();
		if (resp2 == null) {
			return null;
		}
		String oidString = resp2.getSignatureAlgOID().getId();
		// The BC provider is asked first for an alias name; if none is found, every installed
		// provider is tried, and the dotted OID is returned as the last resort.
		String alias = Security.getProvider("BC")
				.getProperty("Alg.Alias.Signature." + oidString);
		if (alias != null) {
			return alias;
		}
		Provider[] provs = Security.getProviders();
		for (int i = 0; i != provs.length; i++) {
			alias = provs[i]
					.getProperty("Alg.Alias.Signature." + oidString);
			if (alias != null) {
				return alias;
			}
		}
		return oidString;
	}

	public IOCSPSingleResult getSingleResult(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerPublicKeyCertificate) {
		if (responses == null) {
			return null;
		}
		// Returns the first entry whose CertID matches. Entries that cannot be checked are logged
		// and skipped, so the search goes on.
		for (int i = 0; i < responses.length; i++) {
			SingleResp response = responses[i];
			CertificateID id = response.getCertID();
			try {
				if (id == null) {
					continue;
				}
				if (match(id, certificate, issuerPublicKeyCertificate)) {
					return new SingleResult(response, certificate);
				}
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return null;
	}

	public int getVersion() {
		BasicOCSPResp resp2 = getResp();
		if (resp2 == null) {
			// With no response present, the version is reported as 1.
			return 1;
		}
		return resp2.getVersion();
	}

	@Override
	public int hashCode() {
		return resp.hashCode();
	}

	public boolean hasStatusOfCertificate(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate) {
		return getSingleResult(certificate, issuerCertificate) != null;
	}

	public boolean hasUnsupportedCriticalExtension() {
		Set extensions = resp.getCriticalExtensionOIDs();
		if ((extensions != null) && (!extensions.isEmpty())) {
			// Any critical extension at all counts as unsupported; none are recognised here.
			return true;
		}
		return false;
	}

	public boolean isAllCertificatesGood() {
		if (responses == null) {
			// An absent response list counts as all good; any unknown or revoked entry makes the
			// result false.
			return true;
		}
		for (int i = 0; i < responses.length; i++) {
			SingleResp response = responses[i];
			if ((response.getCertStatus() instanceof UnknownStatus)
					|| (response.getCertStatus() instanceof RevokedStatus)) {
				return false;
			}
		}
		return true;
	}

	public boolean match(CertificateID id, IX509Certificate cert,
			IX509PublicKeyCertificate issuerPublicKeyCertificate)
			throws IOException, NoSuchAlgorithmException {
		// check if serial number matches (if any)
		BigInteger serialNumber = id.getSerialNumber();
		// A CertID without a serial number does not restrict the match.
		if (serialNumber != null) {
			if (!serialNumber.equals(cert.getSerialNumber())) {
				return false;
			}
		}
		byte[] issuerKeyHash = id.getIssuerKeyHash();
		byte[] issuerNameHash = id.getIssuerNameHash();
		String oid = id.getHashAlgOID().getId();

		// Hashes that are present cannot be checked without a hash algorithm, so the entry does
		// not match.
		if (((issuerNameHash != null) || (issuerKeyHash != null))
				&& (oid == null)) {
			return false;
		}
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(oid);
		if (algorithm == null) {
			// An unknown hash algorithm is raised as an exception, and getSingleResult logs it and
			// moves on to the next entry.
			throw new NoSuchAlgorithmException(oid);
		}
		// check if subject name identifier matches
		IDigester digester = DigestTools
				.createDigester(algorithm.getCanonicalName());
		// The name hash covers the DER-encoded subject name of the issuer certificate.
		if (issuerNameHash != null) {
			if (!DigestTools.createDigest(algorithm.getCanonicalName(),
					issuerNameHash).equals(
					digester.digest(issuerPublicKeyCertificate
							.getSubjectX500Principal().getEncoded()))) {
				return false;
			}

		}
		// check if subject key identifier matches
		if (issuerKeyHash != null) {
			// The key hash covers the issuer's public key bits, the same data getDigesterData
			// returns.
			if (!DigestTools.createDigest(algorithm.getCanonicalName(),
					issuerKeyHash).equals(
					digester.digest(getDigesterData(issuerPublicKeyCertificate
							.getPublicKey())))) {
				return false;
			}
		}
		// When neither hash is present, the serial number check alone decides the match.
		return true;
	}

}
