package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/*
 * This is a base class for all validations of PDSignature objects.
 */
public abstract class PDFSignatureContainerEntryValidator<T extends PDFSignatureContainerEntry, S extends ValidationState> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** IRandomAccess as validation attribute */
	public static final Attribute ATTR_RANDOMACCESS = new Attribute("randomAccess");

	/** the default permissions for validations */
	public static final Attribute STATEATTR_DEFAULTPERMISSIONS = new Attribute("defaultPermissions");

	/** the permissions guiding validation */
	public static final Attribute STATEATTR_PERMISSION = new Attribute("permission");

	private static final ILogger Log = PACKAGE.Log;

	private boolean considerTransformations;

	private MDPPermission defaultPermissions = MDPPermission.Unknown;

	protected PDFSignatureContainerEntryValidator() {
		super();
	}

	protected void checkByteRange(Optional<PDSignatureByteRange> byteRange, IRandomAccess ira, VSDigest validationState,
			int signaturesAfterReferencedOne, T signatureContainerEntry, MDPPermission permission) throws IOException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Checking byte range...");
		}

		if (!byteRange.isPresent()) {
			errorByteRangeMissing(validationState);
			return;
		}

		long streamLength = ira.getLength();
		long byteRangeLength = byteRange.get().getTotalLength();

		COSTools.IRevision signedRevision = signatureContainerEntry.getSignedRevision();
		if (signedRevision == null) {
			validationState.invalidate(ValidationMessage.createError(
					Msg.getString("PDFSignatureContainerEntryValidator.ErrorRevisionNotFound")));
		} else {
			long revisionLength = signedRevision.getLength();
			if (byteRangeLength > revisionLength) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range larger than revision size.");
				}
				validationState.invalidate(CommonValidationMessages.ERROR_DATA_SCOPE_BIGGER());
			} else if (byteRangeLength < revisionLength) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range smaller than revision size.");
				}
				validationState.invalidate(CommonValidationMessages.ERROR_DATA_SCOPE_SMALLER());
			} else {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range matches revision size.");
				}
				IValidationMessage validationMessage = CommonValidationMessages.INFO_DATA_SCOPE_EXACT();
				validationState.increaseState(0);
				validationState.addMessage(validationMessage);
			}

			// check whether the file was extended after the signed revision
			if (revisionLength < streamLength) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("File was extended. Checking incremental changes...");
				}
				checkIncrementalChanges(permission, validationState, signatureContainerEntry);
			} else {
				// the signed revision is also the latest revision
				IValidationMessage validationMessage = CommonValidationMessages.INFO_DATA_UNCHANGED();
				validationState.increaseState(0);
				validationState.addMessage(validationMessage);
			}
		}

		// check position of current signature in byte range
		long gap = byteRange.get().cosGetObject().size() == 4 ?
				byteRange.get().cosGetObject().get(2).asInteger().longValue()
					- byteRange.get().cosGetObject().get(1).asInteger().longValue() : 0;
		// A byte range of [offset1, length1, offset2, length2] leaves a hole between the first
		// segment's length and the second segment's start; this signature must be the only hole,
		// so the gap must equal 2 plus 2 per later signature. For example, with one later
		// signature the expected gap is 4.
		int expectedGap = signaturesAfterReferencedOne * 2;

		if (byteRange.get().cosGetObject().size() != 4 ||
				(int) gap != expectedGap + 2) {
			errorByteRangeAmbiguous(validationState);
		}
	}

	protected void checkIncrementalChanges(MDPPermission permission, VSDigest validationState,
			T signatureContainerEntry) {

		// With an unknown permission no change can be judged allowed, so any extension only warns
		// at level 2 instead of being rated change by change.
		if (permission == MDPPermission.Unknown) {
			validationState.increaseChangeLevel(2);
			IValidationMessage validationMessage = CommonValidationMessages
					.WARNING_DATA_INCREMENTALLY_CHANGED();
			validationState.increaseState(2);
			validationState.addMessage(validationMessage);
		} else {
			validationState.increaseState(0);

			// check incremental revisions
			int changeState = updateChangeSeverity(permission, validationState, signatureContainerEntry);
			validationState.increaseChangeLevel(changeState);

			// Only a change rated 2 (not permitted) raises the overall state to 3; changes rated 1
			// leave it at 0.
			if (changeState == 2) {
				validationState.increaseState(3);
			}
		}
	}

	protected S createTargetState(T signatureContainerEntry) {
		return createTargetState(signatureContainerEntry, -1);
	}

	/**
	 * Create a validation state for the entry
	 *
	 * @param signatureContainerEntry the entry to be validated
	 * @param index the index of the entry, -1 if unknown
	 */
	protected abstract S createTargetState(T signatureContainerEntry, int index);

	protected void errorByteRangeAmbiguous(VSDigest validationState) {
		validationState.invalidate(ValidationMessage.createError(
				Msg.getString("PDFSignatureEntryValidator.ErrorByteRangeAmbiguous")));
	}

	protected void errorByteRangeMissing(VSDigest validationState) {
		validationState.invalidate(ValidationMessage
				.createError(Msg.getString("PDFSignatureEntryValidator.ErrorByteRangeMissing")));
	}

	/**
	 * Returns 1 for a change that the permission tolerates and 2 for one it does not; unrecognized
	 * change types always get 2. Tolerated changes are also marked with severity 2 on the change
	 * object, independent of the returned value.
	 */
	protected int getChangeSeverity(IPDFDocumentChange change, MDPPermission permission) {
		int severity;
		if ("ignorable".equals(change.getType())) {
			// low risk, ignore change
			severity = 1;

			// severity of change independent
			((CommonDocumentChange) change).setSeverity(2);

		} else if ("allowed".equals(change.getType())) {
			// depends on permissions
			if (permission == MDPPermission.NoChanges) {
				severity = 2;
			} else {
				severity = 1;

				// severity of change independent
				((CommonDocumentChange) change).setSeverity(2);
			}

		} else if ("field".equals(change.getType())) {
			if (permission == MDPPermission.NoChanges) {
				FieldValueChange fvc = ((FieldValueChange) change);
				if (FormChangeType.TYPE_TIMESTAMP.equals(fvc.getFieldType())) {
					// timestamp signatures actually don't prohibit any changes
					severity = 1;
				} else {
					severity = 2;
				}
			} else {
				severity = 1;
				// severity of change independent
				((CommonDocumentChange) change).setSeverity(2);
			}

		} else if ("annotation".equals(change.getType())) {
			if (permission == MDPPermission.FillSignAndAnnotate) {
				severity = 1;
				// severity of change independent
				((CommonDocumentChange) change).setSeverity(2);
			} else {
				severity = 2;
			}

		} else if ("widget".equals(change.getType())) {
			// A widget is an annotation capturing the visual part of a
			// form field
			WidgetChange wc = (WidgetChange) change;
			// Adding a timestamp widget is always tolerated; adding a signature widget is
			// tolerated only when the permission is not NoChanges.
			Set<Object> permJb = new HashSet<>();
			permJb.add(FormChangeType.TYPE_TIMESTAMP);
			if (permission != MDPPermission.NoChanges) {
				permJb.add(FormChangeType.TYPE_SIGNATURE);
			}
			if (permJb.contains(wc.getAnnotationType())
					&& "added".equals(wc.getModification())) {
				// Signature and Timestamp fields have a widget, but no value!
				severity = 1;
				// severity of change independent
				((CommonDocumentChange) change).setSeverity(2);
			} else {
				severity = 2;
			}

		} else {
			severity = 2;
		}
		return severity;
	}

	public MDPPermission getDefaultPermissions() {
		return defaultPermissions;
	}

	public boolean isConsiderTransformations() {
		return considerTransformations;
	}

	public void setConsiderTransformations(boolean considerTransformations) {
		this.considerTransformations = considerTransformations;
	}

	public void setDefaultPermissions(MDPPermission defaultPermissions) {
		this.defaultPermissions = defaultPermissions;
	}

	protected int updateChangeSeverity(MDPPermission permission, VSDigest validationState,
			T signatureContainerEntry) {
		List<IPDFDocumentChange> subsequentChanges;
		try {
			subsequentChanges = validationState.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			validationState.addMessage(ValidationMessage.createError(
					Msg.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined")));
			validationState.setState(2);
			return -1;
		}

		// Starts at -1, so an empty change list returns -1, the same value returned when changes
		// cannot be determined; the result is the highest severity of all changes.
		int accumulatedState = -1;
		for (IPDFDocumentChange subsequentChange : subsequentChanges) {
			int severity = getChangeSeverity(subsequentChange, permission);
			if (severity > accumulatedState) {
				accumulatedState = severity;
			}
		}
		return accumulatedState;
	}

	protected S validate(T signatureContainerEntry, IDigest dataDigest, IValidationParameters parameters) {
		PDDocument document = signatureContainerEntry.getDoc();
		PDFSignatureContainer signatureContainer = PDFSignatureContainer.createSignatureContainer(document);

		IRandomAccess ira = (IRandomAccess) parameters.getAttribute(ATTR_RANDOMACCESS);
		// Only a random access opened here is closed afterwards; one passed in through
		// ATTR_RANDOMACCESS stays owned by the caller.
		boolean setACache = false;
		try {
			if (ira == null) {
				ira = document.getLocator().getRandomAccess();
				// The freshly opened access is positioned at 0 and marked before verification
				// reads from it.
				ira.seek(0);
				ira.mark();
				setACache = true;
			}

			return validate(signatureContainerEntry, signatureContainer, ira, parameters);
		} catch (IOException e) {
			// An IOException produces an invalid state with index -1 rather than propagating to
			// the caller.
			S state = createTargetState(signatureContainerEntry);
			state.invalidate(CommonValidationMessages.ERROR_IO(e));
			return state;
		} finally {
			if (setACache) {
				StreamTools.close(ira);
			}
		}
	}

	protected S validate(T entry, PDFSignatureContainer container, IRandomAccess ira, IValidationParameters parameters)
			throws IOException {
		// A signature without a byte range is passed on as an empty Optional; checkByteRange then
		// reports it as missing.
		return verify(entry, container, ira,
				Optional.ofNullable(entry.getPDSignature().cosGetByteRange())
						.map(byteRange -> new PDSignatureByteRange(byteRange, ira)),
				parameters);
	}

	protected abstract S verify(T signatureContainerEntry, PDFSignatureContainer signatureContainer, IRandomAccess ira,
			Optional<PDSignatureByteRange> byteRange, IValidationParameters parameters) throws IOException;
}
