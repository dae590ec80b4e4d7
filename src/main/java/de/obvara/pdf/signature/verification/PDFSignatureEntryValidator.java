/*
 * Validates PDF signature entries by delegating the cryptographic check of the underlying
 * signature to the signature entry validator of the current ValidationContext, then reworking the
 * resulting digest state for the PDF. The main verify digests the signed byte range and replaces
 * the delegate's last digest state with a copy that carries a PDFChangeProvider and the chosen
 * permission, then runs checkByteRange on it. For incremental updates, the inherited permission
 * check is extended by FieldMDP transforms, which flag changes to locked form fields. Failures
 * while computing the digest or delegating are folded into an invalid entry state rather than
 * thrown.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.pd.PDTransformParams;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * {@link PDFSignatureEntryValidator} instances validate PDF signature entries.
 */
public class PDFSignatureEntryValidator extends
		PDFSignatureContainerEntryValidator<PDFSignatureEntry, VSSignatureEntry> implements
		ISignatureEntryValidator {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The application logger instance.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Runs the inherited permission check first, then applies each signature reference whose
	 * transform method is FieldMDP; other transforms are ignored.
	 */
	@Override
	protected void checkIncrementalChanges(MDPPermission permission, VSDigest state, PDFSignatureEntry entry) {
		super.checkIncrementalChanges(permission, state, entry);
		PDSignature signature = entry.getPDSignature();
		List<?> transforms = signature.getSignatureReferences();
		List<PDSignatureReference> transformRefs = new ArrayList<PDSignatureReference>();
		if (transforms != null) {
			for (Iterator<?> it = transforms.iterator(); it.hasNext();) {
				PDSignatureReference element = (PDSignatureReference) it.next();
				COSObject cosRef = element.getTransformMethod().cosGetObject();
				if (PDTransformMethod.DK_FieldMDP.equals(cosRef)) {
					transformRefs.add(element);
				}
			}
		}
		for (Iterator<PDSignatureReference> it = transformRefs.iterator(); it
				.hasNext();) {
			PDSignatureReference transformRef = it.next();
			checkSignatureReference(transformRef, state, entry);
		}
	}

	/**
	 * Only FieldMDP transforms are checked; for any other method this does nothing.
	 */
	protected void checkSignatureReference(PDSignatureReference transformRef,
		VSDigest state, PDFSignatureEntry entry) {
		PDTransformMethod transformMethod = transformRef.getTransformMethod();
		PDTransformParams transformParams = transformRef.getTransformParams();
		if (PDTransformMethod.DK_FieldMDP.equals(transformMethod.cosGetObject())) {
			checkSignatureReferenceFieldMDP(transformParams, state, entry);
		}
	}

	/**
	 * Collects the qualified names of the leaf form fields that the transform locks, then flags
	 * every later value change on one of them. Include locks only the listed fields, Exclude locks
	 * all but those, and All or any other action locks every field; for example, Exclude with [a]
	 * over fields a and b locks only b.
	 */
	protected void checkSignatureReferenceFieldMDP(
			PDTransformParams transformParams, VSDigest state, PDFSignatureEntry entry) {
		List<String> fields = new ArrayList<String>();
		PDDocument doc = entry.getDoc();
		List<?> acroFields = doc.getAcroForm().collectLeafFields();
		for (Iterator<?> it = acroFields.iterator(); it.hasNext();) {
			PDAcroFormField field = (PDAcroFormField) it.next();
			boolean isSigned = true;
			if (transformParams.isActionAll()) {
				isSigned = true;
			} else if (transformParams.isActionInclude()) {
				isSigned = transformParams.getFields().contains(
						field.getQualifiedName());
			} else if (transformParams.isActionExclude()) {
				isSigned = !transformParams.getFields().contains(
						field.getQualifiedName());
			}
			if (isSigned) {
				fields.add(field.getQualifiedName());
			}
		}
		// If the changes cannot be determined, an error is added, the state is set to 2, and no
		// field is flagged.
		List<IPDFDocumentChange> changes;
		try {
			changes = state.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			state
					.addMessage(ValidationMessage
							.createError(Msg
									.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined"))); //$NON-NLS-1$
			state.setState(2);
			return;
		}
		// A change to a locked field raises the change level to 2 and marks the change with
		// severity 0; the overall state is raised to 3 only when transformations are considered.
		for (IPDFDocumentChange change : changes) {
			if ("field".equals(change.getType())) { //$NON-NLS-1$
				FieldValueChange fvc = (FieldValueChange) change;
				if (fields.contains(fvc.getFieldName())) {
					fvc.setSeverity(0);
					state
							.increaseChangeLevel(2);
					if (isConsiderTransformations()) {
						state
								.increaseState(3);
					}
				}
			}
		}
	}

	@Override
	protected VSSignatureEntry createTargetState(PDFSignatureEntry entry, int entryNumber) {
		return new VSSignatureEntry(entry, entryNumber);
	}

	/**
	 * Validates with fresh default parameters; any exception, including a failed cast for an entry
	 * that is not a PDFSignatureEntry, yields false.
	 */
	@Override
	public boolean isSigning(ISignatureEntry signatureEntry, IDigest dataDigest) {
		try {
			IVSSignatureEntry verificationData = validate(signatureEntry,
					dataDigest, new ValidationParameters());
			return verificationData.isValid();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Accepts only PDFSignatureEntry instances; the cast fails for any other entry type.
	 */
	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest dataDigest, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating PDF signature...");
		}
		return super.validate((PDFSignatureEntry) signatureEntry, dataDigest, parameters);
	}

	/**
	 * Hands the underlying delegate signature and the digest to the context's signature entry
	 * validator, together with a copy of the parameters.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry entry, IDigest dataDigest, IValidationParameters parameters)
			throws IOException {
		ISignatureEntryValidator delegateValidator = ValidationContext.get().getSignatureEntryValidator();
		IVSSignatureEntry delegateEntry = delegateValidator.validate(entry
				.getDelegate(), dataDigest, ValidationParameters.copy(parameters));
		return delegateEntry;
	}

	@Override
	protected VSSignatureEntry verify(PDFSignatureEntry entry, PDFSignatureContainer container, IRandomAccess ra,
			Optional<PDSignatureByteRange> byteRange, IValidationParameters parameters) throws IOException {
		// compute the digest
		PDFSignatureContainer.DigestProvider dataProvider = new PDFSignatureContainer.DigestProvider(byteRange);
		// delegate the data verification
		VSSignatureEntry result = (VSSignatureEntry) verify(entry, dataProvider, parameters);
		// create the final state object
		PDSignature signature = entry.getPDSignature();
		// Reads the document's permission only when transformations are considered; otherwise, or
		// when the document defines none, the default permissions are used and the flag stored
		// under STATEATTR_DEFAULTPERMISSIONS becomes true.
		MDPPermission permission = MDPPermission.Undefined;
		boolean defaultPermission = false;
		if (isConsiderTransformations()) {
			permission = container.getPermissions();
		}
		if (permission == MDPPermission.Undefined) {
			defaultPermission = true;
			permission = getDefaultPermissions();
		}
		// create the new signature state based on the delegate state
		VSSignature sigState = new VSSignature(result.getSignatureState());
		// The delegate's last digest state is replaced by a copy, which is re-added as the final
		// digest state after the PDF checks; the earlier ones keep their order. For example, with
		// three delegate digest states, the first two are kept and the third is copied.
		VSDigest digestState = null;
		if (result.getSignatureState().getDigestStates().length == 0) {
			// no digest for signature available (error?)
			digestState = new VSDigest();
		} else {
			IVSDigest[] stateData = result.getSignatureState().getDigestStates();
			sigState.removeDigestStates();
			// remove the last digest state (it is the data digest for the
			// original signature) and recreate at end.
			for (int i = 0; i < stateData.length - 1; i++) {
				sigState.addDigestState(stateData[i]);
			}
			digestState = new VSDigest(result.getSignatureState().getDigestStates()[stateData.length - 1]);
		}
		// The change provider must be set before checkByteRange, because the incremental checks
		// read the subsequent changes through it; the content length passed there is the byte
		// count that checkByteRange compares with the gap in the byte range.
		digestState.setChangeProvider(new PDFChangeProvider(entry));
		digestState.setAttribute(STATEATTR_PERMISSION,
				permission);
		digestState.setAttribute(STATEATTR_DEFAULTPERMISSIONS,
				defaultPermission);
		// verify the byte range
		checkByteRange(byteRange, ra, digestState, signature.getContentBytes().length, entry, permission);
		sigState.addDigestState(digestState);
		// An undefined digest result also raises the signature state to 2.
		if (digestState.isUndefined()) {
			sigState.increaseState(2);
		}
		result.setSignatureState(sigState);
		return result;
	}

	/**
	 * Computes the digest over the byte range with the entry's hash algorithm, or passes null when
	 * the entry names none, and then delegates. Any exception, whether from the digest or from the
	 * delegate, yields an entry state with an invalid mathematical signature and a single invalid
	 * digest state. Unknown algorithms get their own message, and everything else is reported as
	 * an I/O error.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry signatureEntry,
			PDFSignatureContainer.DigestProvider dataProvider, IValidationParameters parameters) {
		VSSignature signatureState = new VSSignature((IDigest) null);
		try {
			IDigest digest = null;
			if (signatureEntry.getHashAlgorithmName() != null) {
				digest = dataProvider.getDataDigest(signatureEntry
						.getHashAlgorithmName());
			}
			return verify(signatureEntry, digest, parameters);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage message = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, signatureEntry
							.getHashAlgorithmName());
			signatureState.setSignatureState(VSMathematicalSignature
					.createInvalid(message));
			signatureState.addDigestState(VSDigest.createInvalid(message));
		} catch (IOException e) {
			IValidationMessage message = CommonValidationMessages.ERROR_IO(e);
			signatureState.setSignatureState(VSMathematicalSignature
					.createInvalid(message));
			signatureState.addDigestState(VSDigest.createInvalid(message));
		} catch (Exception e) {
			IValidationMessage message = CommonValidationMessages.ERROR_IO(e);
			signatureState.setSignatureState(VSMathematicalSignature
					.createInvalid(message));
			signatureState.addDigestState(VSDigest.createInvalid(message));
		}
		VSSignatureEntry entryState = new VSSignatureEntry(signatureEntry);
		entryState.setSignatureState(signatureState);
		return entryState;
	}

	
}
