/*
 * Validates one signer of a PKCS#7 signature and wraps the outcome in an entry state. validate
 * picks a path by whether the signer info carries signed attributes. Without them, the signature
 * is checked directly against the reference digest of the content. With them, the messageDigest
 * attribute is first compared to the reference digest, and the signature is then checked over the
 * digest of the DER-encoded signed attributes. The direct check builds an EncodedSignature from
 * the signer's certificate and algorithms and hands it to a validator from
 * SignatureEntryValidatorFactory. Certificate, algorithm and I/O problems are returned as invalid
 * states rather than thrown.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureEntry;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A validator for pkcs7 entries.
 * <p>
 * To validate the signature properly we use the digester returned by the
 * signature object. This way the digester with appropriate parameter (is the
 * message digest fixedLength, ...) is acquired properly.
 * <p>
 * 
 */
public class Pkcs7SignatureEntryValidator extends BasicSignatureEntryValidator {

	/**
	 * Message bundle that supplies the text for the missing messageDigest error.
	 */
	static final private IMessageBundle Msg = PACKAGE.Messages;
	static final private ILogger Log = PACKAGE.Log;

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest referenceDigest, IValidationParameters valParams) {
		PKCS7SignatureEntry entry = (PKCS7SignatureEntry) signatureEntry;
		PKCS7Signature signature = entry.getPkcs7Signature();
		IVSSignature sigStates = null;
		// The entry refers to its signer by index. These lookups run outside the try, so only an
		// IOException from the validation below is turned into a state.
		int signerInfoId = entry.getSignerInfoId();
		SignerInfo signerInfo = signature.getSignerInfo(signerInfoId);
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		try {
			// With no signed attributes, the signature covers the content digest itself.
			if (signedAttrs == null) {
				sigStates = validateDirect(signature, signerInfoId,
						referenceDigest);
			} else {
				sigStates = validateSignedAttributes(signature, signerInfoId,
						referenceDigest);
			}
		} catch (IOException e) {
			// An I/O failure replaces any partial result with a signature state invalidated by the
			// error message.
			sigStates = new VSSignature(referenceDigest);
			((VSSignature) sigStates).invalidate(CommonValidationMessages
					.ERROR_IO(e));
		}
		VSSignatureEntry entryState = new VSSignatureEntry(entry);
		entryState.setSignatureState(sigStates);
		return entryState;
	}

	/**
	 * Validate a signature using absolutely no information about any signed
	 * attributes.
	 * <p>
	 * By default this method uses {@link #validatePkcs1}.
	 * 
	 * @param signature
	 * @param signerInfoIndex
	 * @param referenceDigest
	 * @return
	 * @throws IOException
	 */
	protected IVSSignature validateDirect(PKCS7Signature signature,
			int signerInfoIndex, IDigest referenceDigest) throws IOException {
		// Subclasses can override this to change the direct check. The signed-attributes path also
		// ends up here.
		return validatePkcs1(signature, signerInfoIndex, referenceDigest);
	}

	protected IVSSignature validatePkcs1(PKCS7Signature signature,
			int signerInfoIndex, IDigest digest) throws IOException {
		SignerInfo signerInfo = signature.getSignerInfo(signerInfoIndex);
		byte[] sigBytes = signerInfo.getSignature().getBytes();
		IX509PublicKeyCertificate signerCertificate = null;
		try {
			// An unreadable certificate and a missing certificate give the same result shape: a
			// signature state and a mathematical state, both built with value 3 and carrying a
			// certificate message.
			signerCertificate = signature
					.getSignerCertificate(signerInfoIndex);
		} catch (CertificateException e) {
			VSSignature sigState = new VSSignature(digest, 3);
			VSMathematicalSignature mSigState = new VSMathematicalSignature(3);
			mSigState.addMessage(CommonValidationMessages
					.ERROR_CERTIFICATE(e));
			sigState.setSignatureState(mSigState);
			return sigState;
		}
		if (signerCertificate == null) {
			VSSignature sigState = new VSSignature(digest, 3);
			VSMathematicalSignature mSigState = new VSMathematicalSignature(3);
			mSigState
					.addMessage(CommonValidationMessages.ERROR_CERTIFICATE_NOT_AVAILABLE());
			sigState.setSignatureState(mSigState);
			return sigState;
		}
		AlgorithmIdentifier signatureAlgorithm = signerInfo
				.getSignatureAlgorithm();
		EncodedSignature encodedSignature;
		try {
			// The hash algorithm name is derived from the signer's digest algorithm OID. It goes
			// into EncodedSignature together with the signature algorithm OID, its encoded
			// parameters and the certificate. Any GeneralSecurityException gives the same error
			// shape as above.
			String hashAlgorithmName = SignatureAlgorithm
					.getHashAlgorithmName(signerInfo.getDigestAlgorithm()
							.getAlgorithm());
			encodedSignature = EncodedSignature.create(sigBytes,
					signatureAlgorithm.getAlgorithm(), signatureAlgorithm
							.getParametersEncoded(), signerCertificate,
					hashAlgorithmName);
		} catch (GeneralSecurityException e) {
			VSSignature sigState = new VSSignature(digest, 3);
			VSMathematicalSignature mSigState = new VSMathematicalSignature(3);
			mSigState.addMessage(CommonValidationMessages
							.ERROR_SIGNATURE(e));
			sigState.setSignatureState(mSigState);
			return sigState;
		}
		// The factory picks a validator suited to the EncodedSignature, using default arguments
		// and fresh parameters. Only the signature state of its entry result is returned.
		IVSSignatureEntry encodedValidationState = (IVSSignatureEntry) SignatureEntryValidatorFactory
				.get().createValidator(encodedSignature, Args.create())
				.validate(encodedSignature, digest,
						new ValidationParameters());
		return encodedValidationState.getSignatureState();
	}

	/**
	 * Validate with signed attributes.
	 * <p>
	 * The basic process is: first check the messageDigest signed attribute
	 * against the given referenceDigest. Then use second level validation
	 * {@link #validateDirect} on the digest of the signed attributes.
	 * 
	 * @param pkcs7Signature
	 * @param signerInfoIndex
	 * @param referenceDigest
	 * @return The overall validation state of the signature
	 * @throws IOException
	 */
	protected IVSSignature validateSignedAttributes(
			PKCS7Signature pkcs7Signature, int signerInfoIndex,
			IDigest referenceDigest) throws IOException {
		IVSSignature sigStates = null;
		// Digest state for the content. Its calculated side comes from the caller's reference
		// digest, and its reference side from the messageDigest attribute.
		VSDigest dState = new VSDigest();
		if (referenceDigest != null) {
			dState.setCalculatedDigest(referenceDigest.getBytes());
			dState.setAlgorithmName(referenceDigest.getAlgorithmName());
		}
		SignerInfo signerInfo = pkcs7Signature.getSignerInfo(signerInfoIndex);
		IDigester digester;
		try {
			// The signature supplies the digester for this signer. An unknown algorithm ends
			// validation here, with both the mathematical signature and the digest marked invalid
			// and the hash algorithm OID named in the message.
			digester = pkcs7Signature.getDigester(signerInfoIndex);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage msg = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, pkcs7Signature
							.getHashAlgorithmOID(signerInfoIndex));
			VSSignature errorState = new VSSignature(referenceDigest);
			errorState.setSignatureState(VSMathematicalSignature
					.createInvalid(msg));
			errorState.addDigestState(VSDigest.createInvalid(msg));
			return errorState;
		}
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		IDigest contentDigest = pkcs7Signature.getMessageDigest(signerInfo);
		// A signer with signed attributes but no messageDigest attribute gets an invalid digest
		// state. The signature is still checked below.
		if (contentDigest == null) {
			dState
					.invalidate(ValidationMessage
							.createError(Msg
									.getString("Pkcs7Signature.SignedAttributeMessageDigestMissing")));
		} else {
			dState.setReferenceDigest(contentDigest.getBytes());
			// The reference digest's algorithm name, when it was set above, takes precedence.
			if (dState.getAlgorithmName() == null) {
				dState.setAlgorithmName(contentDigest.getAlgorithmName());
			}
			// Without a reference digest no comparison runs, so neither state increase happens.
			if (referenceDigest != null) {
				if (contentDigest.equals(referenceDigest)) {
					// Equal digests raise the state with value 0. A mismatch raises it with value
					// 3 and adds an error.
					dState.increaseState(0);
				} else {
					dState.increaseState(3);
					dState.addMessage(CommonValidationMessages
							.ERROR_DIGEST_VERIFIED_FALSE());
				}
			}
		}
		// The signature is checked over the digest of the signed attributes DER-encoded as a SET,
		// which is what CMS signs when signed attributes are present.
		sigStates = validateDirect(pkcs7Signature, signerInfoIndex,
				digester.digest(signedAttrs.derSetEncoded()));
		// If the messageDigest attribute was missing, the reference digest is taken from the inner
		// check's first digest state, when one exists.
		if (dState.getReferenceDigest() == null
				&& sigStates.getDigestStates().length != 0) {
			dState.setReferenceDigest(sigStates.getDigestStates()[0]
					.getReferenceDigest());
		}
		// The result combines the inner signature state with this content digest state; the inner
		// check's digest states are not carried over.
		VSSignature sigState = new VSSignature(referenceDigest);
		sigState.setSignatureState(sigStates.getSignatureState());
		sigState.addDigestState(dState);

		// An undefined content digest state raises the overall state with value 2.
		if (dState.isUndefined()) {
			sigState.increaseState(2);
		}
		return sigState;
	}

}
