/*
 * Checks the signature on a certificate, a CRL or a basic OCSP response against an issuer's public
 * key certificate and reports the outcome as an IVSSignature. The three static factories return
 * subclasses that only say where the signature algorithm OID, its encoded parameters, the
 * signature bytes and the to-be-signed bytes come from. validate is the public entry point: it
 * looks for a cached result on the object, and otherwise runs basicValidate. basicValidate builds
 * an EncodedSignature, digests the to-be-signed bytes with its hash algorithm and hands both to an
 * entry validator from SignatureEntryValidatorFactory.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * A helper providing functionality common to all revocation objects to verify
 * their own signature.
 * 
 * The general signature validation mechanism is implemented generically for all
 * objects derived from X509Certificate, X509CRL and BasicOCSPResponse.
 * 
 */
public abstract class X509SignatureValidator<T> {

	/**
	 * Key under which validate stores a SoftReference to the computed IVSSignature on objects that
	 * support attributes.
	 */
	private static final Attribute ATTR_SIGNATURESTATE = new Attribute(
			"signatureState");

	public static X509SignatureValidator<IX509Certificate> createCertificateInstance() {
		return new CertificateSignatureValidator();
	}

	public static X509SignatureValidator<IX509CRL> createCRLInstance() {
		return new CRLSignatureValidator();
	}

	public static X509SignatureValidator<BasicOCSPResp> createOCSPInstance() {
		return new OCSPSignatureValidator();
	}

	/**
	 * Every failure is turned into a returned VSSignature carrying an error message rather than a
	 * thrown exception, so callers always receive a state object.
	 */
	protected IVSSignature basicValidate(T spec, IX509PublicKeyCertificate issuer) {
		String algIdOID = getSigAlgOID(spec);
		// A missing OID ends validation at once with an unknown-algorithm message, before any
		// bytes are parsed.
		if (algIdOID == null) {
			VSSignature signatureState = new VSSignature(null, 3);
			signatureState
					.addMessage(CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(null,
							"no algorithm provided"));
			return signatureState;
		}
		// Declared outside the try so the catch blocks can pass on a digest that was already
		// computed; if EncodedSignature.create throws, the state is built with a null digest.
		IDigest digest = null;
		try {
			EncodedSignature encodedSignature = EncodedSignature.create(
					getSignature(spec), algIdOID, getSigAlgParams(spec), issuer);
			// The hash algorithm comes from the parsed signature, so the to-be-signed bytes are
			// digested with whatever algorithm the signature OID names.
			digest = getDigest(spec, encodedSignature.getHashAlgorithmName());
			ISignatureEntryValidator signatureValidator = createValidator(encodedSignature);
			IVSSignature signatureState = signatureValidator.validate(
					encodedSignature, digest, new ValidationParameters())
					.getSignatureState();
			return signatureState;
		} catch (NoSuchAlgorithmException e) {
			VSSignature signatureState = new VSSignature(digest, 3);
			signatureState.addMessage(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, e.getMessage()));
			return signatureState;
		} catch (GeneralSecurityException e) {
			VSSignature signatureState = new VSSignature(digest, 3);
			signatureState.addMessage(CommonValidationMessages
					.ERROR_CERTIFICATE(e));
			return signatureState;
		} catch (IOException e) {
			VSSignature signatureState = new VSSignature(digest, 3);
			signatureState.addMessage(CommonValidationMessages.ERROR_IO(e));
			return signatureState;
		}
	}

	/**
	 * Overridable hook; by default a fresh entry validator is requested from the factory with
	 * empty arguments on every call.
	 */
	protected ISignatureEntryValidator createValidator(
			EncodedSignature encodedSignature) {
		return SignatureEntryValidatorFactory.get().createValidator(
				encodedSignature, Args.create());
	}

	/**
	 * Reads the to-be-signed bytes through getTBS and returns their digest under the named
	 * algorithm.
	 */
	protected IDigest getDigest(T spec, String hashAlgorithmName)
			throws NoSuchAlgorithmException, GeneralSecurityException {
		return DigestTools.createDigester(hashAlgorithmName).digest(
				getTBS(spec));
	}

	protected abstract String getSigAlgOID(T spec);

	protected abstract byte[] getSigAlgParams(T spec) throws IOException;

	protected abstract byte[] getSignature(T spec);

	protected abstract byte[] getTBS(T spec) throws GeneralSecurityException;

	/**
	 * The cached state is used whatever issuer is passed, so a second call with a different issuer
	 * on the same object returns the first result. Because it is held softly, the garbage
	 * collector may clear it, and the next call then validates again and stores a new reference.
	 */
	public IVSSignature validate(T spec, IX509PublicKeyCertificate issuer) {
		SoftReference cachedSignatureState = null;
		if (spec instanceof IAttributeSupport) {
			cachedSignatureState = (SoftReference) ((IAttributeSupport) spec)
					.getAttribute(ATTR_SIGNATURESTATE);
			if (cachedSignatureState != null) {
				IVSSignature signatureState = (IVSSignature) cachedSignatureState
						.get();
				if (signatureState != null) {
					return signatureState;
				}
			}
		}
		// Reached when the object has no attribute support, has no cached state, or its reference
		// was cleared.
		IVSSignature signatureState = basicValidate(spec, issuer);
		if (spec instanceof IAttributeSupport) {
			cachedSignatureState = new SoftReference(signatureState);
			((IAttributeSupport) spec).setAttribute(ATTR_SIGNATURESTATE,
					cachedSignatureState);
		}
		return signatureState;
	}

	protected static class CertificateSignatureValidator extends
			X509SignatureValidator<IX509Certificate> {

		@Override
		protected String getSigAlgOID(IX509Certificate spec) {
			return spec.getSigAlgOID();
		}

		@Override
		protected byte[] getSigAlgParams(IX509Certificate spec) {
			return spec.getSigAlgParams();
		}

		@Override
		protected byte[] getSignature(IX509Certificate certificate) {
			return certificate.getSignature();
		}

		@Override
		protected byte[] getTBS(IX509Certificate certificate)
				throws GeneralSecurityException {
			return certificate.getCertificateInfo();
		}
	}

	protected static class CRLSignatureValidator extends
			X509SignatureValidator<IX509CRL> {

		@Override
		protected String getSigAlgOID(IX509CRL spec) {
			return spec.getSigAlgOID();
		}

		@Override
		protected byte[] getSigAlgParams(IX509CRL spec) {
			return spec.getSigAlgParams();
		}

		@Override
		protected byte[] getSignature(IX509CRL crl) {
			return crl.getSignature();
		}

		@Override
		protected byte[] getTBS(IX509CRL crl)
				throws GeneralSecurityException {
			return crl.getCertInfoList();
		}
	}

	protected static class OCSPSignatureValidator extends
			X509SignatureValidator<BasicOCSPResp> {

		@Override
		protected String getSigAlgOID(BasicOCSPResp spec) {
			// The OID object is turned into its dotted string form, the form the certificate and
			// CRL variants return directly.
			return spec.getSignatureAlgOID().getId();
		}

		@Override
		protected byte[] getSigAlgParams(BasicOCSPResp spec)
				throws IOException {
			ASN1Encodable params = spec.getSignatureAlgorithmID()
					.getParameters();
			// Absent parameters give null, otherwise the ASN.1 encoding of the parameter object;
			// an encoding failure surfaces as the IOException that basicValidate reports as an I/O
			// error.
			return params == null ? null : params.toASN1Primitive().getEncoded();
		}

		@Override
		protected byte[] getSignature(BasicOCSPResp response) {
			return response.getSignature();
		}

		@Override
		protected byte[] getTBS(BasicOCSPResp response)
				throws GeneralSecurityException {
			return response.getTBSResponseData();
		}
	}

}
