/*
 * Checks one XML signature entry by building a DOM validation context around the entry's signature
 * element and unmarshalling an XMLSignature from it. It then checks the SignatureValue and every
 * SignedInfo reference digest, and gathers the results into a VSSignatureEntry. validate stores
 * the context and the parsed signature in instance fields, and the private verify helpers read
 * those fields, so the helpers work only after validate has set both. Signing keys are located
 * through an X509DataKeySelector.
 */
package de.obvara.security.app.validation.xml;

import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.xml.verification.X509DataKeySelector;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.method.xml.verification.XMLSignatureEntry;
import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

public class XmlSignatureEntryValidator extends BasicSignatureEntryValidator {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Replaced on every validate call; the unmarshalling step and each validate call on a
	 * reference or signature value read it from here.
	 */
	private DOMValidateContext validateContext;

	private XMLSignature xmlSignature;

	/**
	 * Must run after verifyReferenceDigest, because an XML DSig reference reports its calculated
	 * digest only once it has been validated.
	 */
	private void addInformationToDigestState(Reference reference,
			VSDigest digestState) {
		DigestMethod digestMethod = reference.getDigestMethod();
		// When the reference names no digest method, the algorithm name stays unset while the
		// digests and URI info are still recorded.
		if (digestMethod != null) {
			digestState.setAlgorithmName(digestMethod.getAlgorithm());
		}
		digestState.setReferenceDigest(reference.getDigestValue());
		digestState.setCalculatedDigest(reference.getCalculatedDigestValue());
		InfoSet infoObject = new InfoSet("XML Info");
		infoObject.addInfo(new Info("Reference URI", reference.getURI()));
		infoObject.addInfo(new Info("Reference Type", reference.getType()));
		digestState.addAdditionalInfoObject(infoObject);
	}

	private DOMValidateContext createValidateContext(XMLSignatureEntry entry) {
		DOMValidateContext context = new DOMValidateContext(
				new X509DataKeySelector(), entry.getSignatureElement());
		XMLSignatureContainer container = entry.getContainer();
		// Relative reference URIs resolve against the container's base URI; an entry without a
		// container gets no base URI.
		if (container != null) {
			context.setBaseURI(container.getBaseURI());
		}
		return context;
	}

	private XMLSignature createXMLSignature() throws IOException {
		try {
			XMLSignatureFactory signatureFactory = XMLSignatureContainer
					.getXmlSignatureFactory();
			// Reads the validateContext field, so validate has to assign it first, as it does just
			// before this call.
			return signatureFactory.unmarshalXMLSignature(validateContext);
		} catch (MarshalException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return {@link VSSignatureEntry}
	 */
	@Override
	public IVSSignatureEntry validate(ISignatureEntry iSignatureEntry,
			IDigest digestProvider, IValidationParameters params) {
		// Any entry that is not an XMLSignatureEntry fails this cast with a ClassCastException.
		XMLSignatureEntry entry = (XMLSignatureEntry) iSignatureEntry;
		VSSignatureEntry signatureStateEntry = new VSSignatureEntry(entry);
		validateContext = createValidateContext(entry);
		try {
			// On an unmarshal failure the entry is invalidated and returned without the verify
			// steps below, which would otherwise read an unset xmlSignature.
			xmlSignature = createXMLSignature();
		} catch (IOException e) {
			signatureStateEntry.invalidate(ValidationMessage.createError(e
					.getLocalizedMessage()));
			return signatureStateEntry;
		}
		VSSignature signatureState = new VSSignature(digestProvider);
		// The signature value is checked before the reference digests, and both results are stored
		// even when the first one fails.
		signatureState.setSignatureState(verifySignatureValue(entry));
		signatureState.addDigestStates(verifyReferenceDigests(entry));
		signatureStateEntry.setSignatureState(signatureState);

		return signatureStateEntry;
	}

	private VSDigest verifyReferenceDigest(Reference reference) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "validating reference with uri='"
					+ reference.getURI() + "'");
		}
		VSDigest digestState = new VSDigest();
		try {
			// A passing reference adds state 0 and a failing one adds 3; the same codes are used
			// for the signature value below.
			if (reference.validate(validateContext)) {
				digestState.increaseState(0);
			} else {
				digestState.increaseState(3);
			}
		} catch (XMLSignatureException e) {
			// A processing error invalidates the digest state with the exception message instead
			// of adding 3.
			digestState.invalidate(ValidationMessage.createError(e
					.getLocalizedMessage()));
		}
		return digestState;
	}

	private IVSDigest[] verifyReferenceDigests(XMLSignatureEntry entry) {
		// Digest states keep the SignedInfo reference order, and a SignedInfo with no references
		// yields an empty array.
		List<?> references = xmlSignature.getSignedInfo().getReferences();
		List<IVSDigest> digestStates = new ArrayList<IVSDigest>(
				references.size());
		for (Iterator<?> it = references.iterator(); (it.hasNext());) {
			Reference reference = (Reference) it.next();
			VSDigest digestState = verifyReferenceDigest(reference);
			addInformationToDigestState(reference, digestState);
			digestStates.add(digestState);
		}
		return digestStates.toArray(new IVSDigest[digestStates
				.size()]);
	}

	private IVSMathematicalSignature verifySignatureValue(XMLSignatureEntry entry) {
		VSMathematicalSignature signatureValueState = null;
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "validating signature with id='"
					+ xmlSignature.getId() + "'");
		}
		XMLSignature.SignatureValue signatureValue = xmlSignature
				.getSignatureValue();
		try {
			if (signatureValue.validate(validateContext)) {
				signatureValueState = new VSMathematicalSignature(0);
			} else {
				signatureValueState = new VSMathematicalSignature(3);
			}
		} catch (XMLSignatureException e) {
			signatureValueState = new VSMathematicalSignature(3);
			signatureValueState.addMessage(ValidationMessage.createError(e
					.getLocalizedMessage()));
		}
		// Reached on every branch, so the raw value and algorithm names are recorded whether the
		// check passed or not.
		signatureValueState.setSignature(signatureValue.getValue());
		signatureValueState.setEncryptionAlgorithmName(entry
				.getEncryptionAlgorithmName());
		signatureValueState.setHashAlgorithmName(entry.getHashAlgorithmName());
		signatureValueState.setEncodingSchemeName(entry.getEncodingScheme());

		InfoSet infoObject = new InfoSet("XML Info");
		infoObject.addInfo(new Info("Signature Id", xmlSignature.getId()));
		// Besides the info set, the signature Id and the XPath are written onto the entry's common
		// attributes, which changes the entry itself.
		CommonSignatureEntryAttributes.setXMLSignatureValueId(entry,
				xmlSignature.getId());
		infoObject.addInfo(new Info("Signature XPath", entry
				.getXPathToSignatureNode()));
		CommonSignatureEntryAttributes.setXMLSignatureElementXPath(entry, entry
				.getXPathToSignatureNode());
		signatureValueState.addAdditionalInfoObject(infoObject);
		return signatureValueState;
	}

}
