/*
 * Expands the CRL of a CRL request state into report content. getResult fills version, signature
 * algorithm, issuer name, this and next update times, revoked entries and CRL extensions, in that
 * order. Extensions of the whole CRL and of each revoked entry are built by ExtensionsBuilder,
 * which receives the same request state together with either the CRL or the single entry. Only a
 * CRLException while reading the entries is absorbed; BuilderException propagates.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.validation.IVSCRLRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Iterator;
import java.util.Set;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CRLContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * A builder for report CRL content types.
 */
class CRLContentBuilder extends AbstractBuilder<CRLContentType> {

	/**
	 * Request state supplying the CRL; every getCRL call reads it from here.
	 */
	private final IVSCRLRequest crlState;

	public CRLContentBuilder(VerificationReportBuilderContext context, IVSCRLRequest crlState) {
		super(context);
		this.crlState = crlState;
	}

	private ExtensionsType createCrlExtensions() throws BuilderException {
		return new ExtensionsBuilder(getContext(), getCRL(), crlState).getResult();
	}

	/**
	 * Entries go into one flat list: the serial number, then the revocation date, then the
	 * extensions only when the entry has any. Two entries where only the first has extensions give
	 * five items: serial, date, extensions, serial, date.
	 */
	private CRLContentType.RevokedCertificates createRevokedCertificates() throws BuilderException {
		CRLContentType.RevokedCertificates result = DssVrOF.createCRLContentTypeRevokedCertificates();
		try {
			Set<?> revokeCerts = getCRL().getRevokedCertificates();
			for (Iterator<?> it = revokeCerts.iterator(); it.hasNext();) {
				X509CRLEntry crlEntry = (X509CRLEntry) it.next();
				result.getUserCertificateAndRevocationDateAndCrlEntryExtensions().add(crlEntry.getSerialNumber());
				result.getUserCertificateAndRevocationDateAndCrlEntryExtensions().add(
						toXMLGregorianCalender(crlEntry.getRevocationDate()));
				if (crlEntry.hasExtensions()) {
					ExtensionsType extensions = new ExtensionsBuilder(getContext(), crlEntry, crlState).getResult();
					result.getUserCertificateAndRevocationDateAndCrlEntryExtensions().add(extensions);
				}
			}
			return result;
		} catch (CRLException e) {
			IOException e2 = new IOException(e.getLocalizedMessage(), e);
			getContext().handleIOException(e2);
			return null;
		}
	}

	/**
	 * Encryption and hash algorithm names are both derived from the CRL's signature OID and mapped
	 * together to one XML signature method name.
	 */
	private VerificationResultType createSignature() {
		String sigAlgOID = getCRL().getSigAlgOID();

		String encryptionAlgorithmName = SignatureAlgorithm.getEncryptionAlgorithmName(sigAlgOID);
		String hashAlgorithmName = SignatureAlgorithm.getHashAlgorithmName(sigAlgOID);

		String resultMajor = OIDTools.OID2XMLNameMap.getSignatureMethod(encryptionAlgorithmName,
				hashAlgorithmName);

		VerificationResultType result = DssVrOF.createVerificationResultType();
		result.setResultMajor(resultMajor);
		return result;
	}

	protected IX509CRL getCRL() {
		return crlState.getCRL();
	}

	@Override
	public CRLContentType getResult() throws BuilderException {
		CRLContentType result = DssVrOF.createCRLContentType();
		// The int version is widened to BigInteger for the schema's integer field.
		result.setVersion(BigInteger.valueOf(getCRL().getVersion()));
		result.setSignature(createSignature());
		result.setIssuer(getCRL().getIssuerX500Principal().toString());
		result.setThisUpdate(toXMLGregorianCalender(getCRL().getThisUpdate()));
		result.setNextUpdate(toXMLGregorianCalender(getCRL().getNextUpdate()));
		result.setRevokedCertificates(createRevokedCertificates());
		result.setCrlExtensions(createCrlExtensions());
		return result;
	}

}
